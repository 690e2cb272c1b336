/*
 * A plain holder that pairs a stroke's Path with its Paint, and serves as one entry of a drawing's
 * stroke list.
 */
package com.alnorex.sphere3.widget;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One annotation stroke: the path drawn and the paint (colour, width, alpha, eraser mode) it was
 * drawn with.
 */
public class DrawPath {
    public Path path;
    public Paint paint;

    /**
     * Both references are kept as given, so changing the Path or Paint later also changes this
     * stroke.
     */
    public DrawPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
