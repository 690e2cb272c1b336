/*
 * A RecyclerView that gives up intercepting a gesture once the total horizontal travel since
 * touch-down exceeds the total vertical travel. Sideways drags then reach the child views, while
 * mostly vertical drags still scroll the list.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CustomParentRecyclerView extends RecyclerView {
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float lastX;
    private float lastY;

    private float xDistance, yDistance;
    private int slop;

    public CustomParentRecyclerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        slop = viewConfiguration.getScaledEdgeSlop();
    }

    public CustomParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomParentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The distances restart at every touch-down, and lastX and lastY are set to where
                // the finger went down.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion counts in full: x moves of
                // +5 then -5 give an xDistance of 10.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Let horizontal drags pass through to the children
                if (xDistance > yDistance) {
                    return false;
                }
        }

        // Down and up events, and moves that are not mostly horizontal, fall to RecyclerView's own
        // interception, which can claim the gesture for vertical scrolling.
        return super.onInterceptTouchEvent(ev);

    }

}
