/*
 * A FrameLayout that records finger strokes as a list of path-and-paint pairs and repaints all of
 * them on every draw pass. A touch-down while isDrawEnabled is true starts a new DrawPath with the
 * current color, width and alpha, and later moves and the lift extend that stroke. Undo drops the
 * newest stroke and clear drops all of them, and each requests a redraw. Because every stroke
 * keeps its own Paint, style changes affect only strokes begun afterwards.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomDrawView extends FrameLayout {
    private Paint brush = new Paint();
    private Path path = new Path();
    /**
     * Strokes start and grow only while this is true. Otherwise touch-down is not consumed and the
     * gesture passes to other views.
     */
    public boolean isDrawEnabled = false;
    public boolean isPenView;


    int currentColor = Color.RED;

    float currentWidth = 10;

    int currentAlpha = 255;


    List<DrawPath> drawPaths = new ArrayList<>();

    public CustomDrawView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default. Clearing this flag lets the stored strokes be
        // painted; the same call appears in both constructors.
        setWillNotDraw(false);
    }

    public CustomDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public List<DrawPath> getDrawPaths() {
        return drawPaths;
    }


    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int color) {
        this.currentColor = color;
    }

    public float getLineWidth() {
        return currentWidth;
    }

    public void setLineWidth(float width) {
        this.currentWidth = width;
    }

    public void setAlpha(int alpha) {
        currentAlpha = alpha;
    }

    public int getAlphaColor() {
        return currentAlpha;
    }

    public boolean isPenView() {
        return isPenView;
    }

    public void setPenView(boolean isPenView) {
        this.isPenView = isPenView;
    }

    public Path getNewPath() {
        return new Path();
    }

    public Paint getNewBrush() {
        Paint brush = new Paint();
        brush.setAntiAlias(true);
        brush.setColor(getCurrentColor());
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        // Pen mode always paints fully opaque. Otherwise the alpha given to setAlpha applies, from
        // 0 (invisible) to 255.
        if (isPenView()) {
            brush.setAlpha(255);
        } else {
            brush.setAlpha(getAlphaColor());
        }

        brush.setStrokeWidth(getLineWidth());
        return brush;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawPath p : drawPaths) {
            // Strokes are painted in the order they were added, so later strokes cover earlier
            // ones.
            canvas.drawPath(p.path, p.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isDrawEnabled) {
                    path = getNewPath();
                    path.moveTo(eventX, eventY);
                    DrawPath drawPath = new DrawPath(path, getNewBrush());
                    drawPaths.add(drawPath);
                    // Returning true on touch-down is what makes this view receive the move and up
                    // events of the same gesture.
                    return true;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                if (isDrawEnabled) {
                    // Each move appends a straight segment to the newest stroke, the one added at
                    // touch-down.
                    drawPaths.get(drawPaths.size() - 1).path.lineTo(eventX, eventY);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isDrawEnabled) {
                    drawPaths.get(drawPaths.size() - 1).path.lineTo(eventX, eventY);
                }
                break;

            default:
                return false;
        }

        postInvalidate();
        // After a move or up the event is reported as not consumed, but the redraw has already
        // been posted.
        return false;
    }

    /**
     * Returns the Path of the stroke most recently begun by touch, the same object its DrawPath
     * holds.
     */
    public Path getPath() {
        if (path == null) {
            path = new Path();
        }
        return path;
    }

    public Paint getPaint() {
        if (brush == null) {
            brush = new Paint();
        }
        return brush;
    }

    public void clearDrawing() {
        drawPaths.clear();
        postInvalidate();
    }

    /**
     * For undo previous draw
     * @return true if a path was removed, false if there was nothing to undo
     */
    public boolean eraseDraw(){
        // Only the newest stroke is removed, so repeated calls undo strokes from last to first.
        if(drawPaths.size()>0){
            drawPaths.remove(drawPaths.size()-1);
            postInvalidate();
            return true;
        }else{
            return false;
        }
    }
}
