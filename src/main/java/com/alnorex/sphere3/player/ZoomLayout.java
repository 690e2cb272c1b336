/*
 * Pans and pinch-zooms one child by setting that child's scale and translation, between 1x and 4x.
 * One touch listener tracks a drag or zoom mode and feeds every event to a ScaleGestureDetector
 * whose onScale updates scale. It then clamps the offsets to the zoomed size and applies both.
 * Scale and offsets persist between gestures until reset().
 */
package com.alnorex.sphere3.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = ZoomLayout.class.getSimpleName();

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * DRAG on a down only when zoomed in, ZOOM while a second finger is down, NONE on up or when
     * the pinch ends.
     */
    private Mode mode = Mode.NONE;

    //for Scaling
    private float scale = 1.0f;
    private float lastScaleFactor = 0f;
    private static final float MAX_ZOOM = 4.0f;//the max and min zoom
    private static final float MIN_ZOOM = 1.0f;

    // For Dragging
    private float startX = 0f;
    private float startY = 0f;
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Offset saved on ACTION_UP; the next down subtracts it from the touch point, so a new drag
     * resumes from it instead of jumping back to 0.
     */
    private float prevDX = 0f;
    private float prevDY = 0f;

    // Index of the child that is zoomed and dragged
    private int mCurChildIdx;

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private void init(Context context) {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener((v, event) -> {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "DOWN");
                    // Example: with prevDX 100 and a touch at x 300, startX is 200, so a move to x
                    // 350 gives dx 150.
                    if (this.scale > MIN_ZOOM) {
                        mode = Mode.DRAG;
                        startX = event.getX() - prevDX;
                        startY = event.getY() - prevDY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.DRAG) {
                        dx = event.getX() - startX;
                        dy = event.getY() - startY;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = Mode.ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = Mode.DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "UP");
                    mode = Mode.NONE;
                    prevDX = dx;
                    prevDY = dy;
                    break;
                default:
                    break;
            }
            scaleDetector.onTouchEvent(event);

            // Stops ancestors from taking over the gesture while it pans or zooms.
            if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // Swap width and height when the child is rotated by 90 or 270
                View view = child();
                int width = view.getWidth();
                int height = view.getHeight();
                if (view.getRotation() % 180 == 90) {
                    width = view.getHeight();
                    height = view.getWidth();
                }

                // This equals width*(scale-1)/2: width 1000 at scale 2 gives (1000-500)/2*2 = 500,
                // so dx stays within -500..500; at scale 1 it is 0 and the child is pinned.
                float maxDx = (width - (width / scale)) / 2 * scale;
                float maxDy = (height - (height / scale)) / 2 * scale;
                dx = Math.min(Math.max(dx, -maxDx), maxDx);
                dy = Math.min(Math.max(dy, -maxDy), maxDy);
                Log.i(TAG, "Width: " + width + ", mScale " + scale + ", mDX " + dx + ", max " + maxDx);
                applyScaleAndTranslation();
            }

            // View.onTouchEvent runs here too, so click and long-click listeners on this
            // layout still work; true keeps the rest of the gesture coming to this layout.
            v.onTouchEvent(event);
            return true;
        });

        mCurChildIdx = 0;
    }

    /**
     * ScaleGestureDetector
     */

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Scale is the running product of the detector's factors, clamped to 1..4; scale 3.5 times
        // factor 1.2 gives 4.2, stored as 4.0.
        float scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleEnd");
        mode = Mode.NONE;
    }

    public void setChildIndex(int childIndex) {
        mCurChildIdx = childIndex;
    }

    /**
     * Returns to 1x with no offset and applies it at once; the player calls this after resizing or
     * rotating its container.
     */
    public void reset() {
        mode = Mode.NONE;
        scale = 1.0f;
        lastScaleFactor = 0f;
        startX = 0f;
        startY = 0f;
        dx = 0f;
        dy = 0f;
        prevDX = 0f;
        prevDY = 0f;
        applyScaleAndTranslation();
    }

    private void applyScaleAndTranslation() {
        // A child must exist at mCurChildIdx before any touch or reset(), because these calls use
        // what getChildAt returns directly.
        child().setScaleX(scale);
        child().setScaleY(scale);
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    private View child() {
        return this.getChildAt(mCurChildIdx);
    }

    // Debug
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e(TAG, "MyLayout onInterceptTouchEvent.");
        Log.e(TAG, "MyLayout onInterceptTouchEvent default return " + super.onInterceptTouchEvent(ev));
        // Returning true intercepts every touch, the first down included, so the children get no
        // touches and all of them reach the listener set in init.
        return true;
    }
}
