/*
 * Immutable pair of pixel dimensions; both fields are final and set once in the constructor, with
 * no checks on their values.
 */
package com.alnorex.docCam;

/**
 * A resolution offered by a document camera: width and height in pixels.
 */
public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
