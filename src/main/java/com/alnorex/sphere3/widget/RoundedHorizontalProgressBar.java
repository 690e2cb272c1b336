/*
 * The progress drawable is built in code from two rounded GradientDrawables, with the fill wrapped
 * in a ClipDrawable, so that ProgressBar's own level handling shows the progress.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * A horizontal bar with rounded ends (0..100) that shows password strength: a track in one colour
 * and the filled part in another.
 */
public class RoundedHorizontalProgressBar extends ProgressBar {

    private static final float CORNER_RADIUS = 12f;

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute gives the bar a horizontal layout even when the
        // XML names no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }

    /**
     * Paints the track with the colour resource backgroundColorRes and the filled part with the
     * colour value progressColor (0 leaves it transparent).
     */
    public void setProgressColors(int backgroundColorRes, int progressColor) {
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(CORNER_RADIUS);
        // The first argument is a colour resource id that is resolved here; the second is a ready
        // colour value used as it is. Swapping them gives the wrong colours or a missing-resource
        // exception.
        track.setColor(getContext().getColor(backgroundColorRes));
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(CORNER_RADIUS);
        fill.setColor(progressColor);
        // ProgressBar sets the progress layer's level to progress / max × 10000, and ClipDrawable
        // shows that fraction from the start edge. Progress 40 gives level 4000 and fills the
        // first 40 percent of the bar.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids are how ProgressBar finds the track and the layer to clip; without them the
        // fill would not follow the progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }
}
