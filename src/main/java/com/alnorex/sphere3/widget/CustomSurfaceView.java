/*
 * Records finger strokes as a list of path-and-paint pairs and repaints the whole list in onDraw.
 * A touch-down, when isDrawEnabled is set, starts a new path with a paint built from the current
 * color, alpha and width; move and up events extend the newest path and request a redraw.
 * clearDrawing drops every stroke and eraseDraw drops the newest.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    //Path代表手繪路徑
    private Paint brush = new Paint();
    private Path path = new Path();
    public boolean isDrawEnabled = false;
    int currentColor = Color.BLUE;
    float currentWidth = 10;
    int currentAlpha = 0xFF;
    /**
     * Strokes in drawing order; the last entry is the one move and up events extend and the one
     * eraseDraw removes.
     */
    List<DrawPath> drawPaths = new ArrayList<>();

    public CustomSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public List<DrawPath> getDrawPaths() {
        return drawPaths;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public float getLineWidth() {
        return currentWidth;
    }

    public void setLineWidth(float currentWidth) {
        this.currentWidth = currentWidth;
    }

    public void setAlpha(int currentAlpha) {
        this.currentAlpha = currentAlpha;
    }

    public int getAlphaColor() {
        return currentAlpha;
    }

    public Path getNewPath() {
        return new Path();
    }

    /**
     * A fresh Paint per stroke fixes that stroke's look, so later setter calls affect only strokes
     * started afterwards. setAlpha runs after setColor, so the alpha setting replaces the color's
     * own alpha, e.g. Color.BLUE with alpha 0x80 draws half-transparent blue.
     */
    public Paint getNewBrush() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(getCurrentColor());
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setAlpha(getAlphaColor());
        p.setStrokeWidth(getLineWidth());
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (DrawPath p : drawPaths) {
            canvas.drawPath(p.path, p.paint);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Lets onDraw run for this view once the surface exists; both constructors register this
        // callback.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();
        // getAction is not masked, so pointer actions from extra fingers carry index bits and fall
        // to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isDrawEnabled) {
                    path = getNewPath();
                    path.moveTo(eventX, eventY);
                    DrawPath dp = new DrawPath(path, getNewBrush());
                    drawPaths.add(dp);
                    // Returning true claims the gesture so this view keeps receiving its move and
                    // up events.
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (isDrawEnabled){
                    // Adds a straight segment to the newest stroke, which the preceding touch-down
                    // created.
                    drawPaths.get(drawPaths.size() - 1).path.lineTo(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawEnabled){
                    drawPaths.get(drawPaths.size() - 1).path.lineTo(eventX, eventY);
                }
                break;
            default:
                return false;
        }
        // Schedules onDraw, which repaints every stroke in drawPaths.
        postInvalidate();
        return false;
    }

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
     * Acts as undo; returns false and changes nothing when no stroke remains.
     */
    public boolean eraseDraw() {
        if (drawPaths.size() > 0) {
            drawPaths.remove(drawPaths.size() - 1);
            postInvalidate();// 重新繪製
            return true;
        }

        return false;
    }
}
