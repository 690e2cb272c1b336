/*
 * Animates a ProgressBar from a start value to an end value: on every frame the framework passes
 * the interpolated time, and the progress is set to a linear blend of the two.
 */
package com.alnorex.sphere3.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar mProgressBar;
    private float mFrom;
    private float mTo;

    public ProgressBarAnimation(ProgressBar mProgressBar, float mFrom, float mTo) {
        this.mProgressBar = mProgressBar;
        this.mFrom = mFrom;
        this.mTo = mTo;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // With mFrom 20, mTo 80 and interpolatedTime 0.5 this gives 50; the int cast below drops
        // fractions, so 49.9 becomes 49.
        float value = mFrom + (mTo - mFrom) * interpolatedTime;
        mProgressBar.setProgress((int) value);
    }
}
