/*
 * Moves one image buffer between the decoder and the listener using two fields: a buffer that is
 * not drawable is free for decoding, a drawable one is valid for drawing, and no buffer means
 * neither. Every method is synchronized on the instance, so the decoding and drawing threads
 * always see both fields change together.
 */
package com.alnorex.docCam;

import com.alnorex.intf.docCam.CameraYuv;

/**
 * One image of the decoder's small pool. While it is in the decoding pool the decoder may fill
 * it; lockImageObjectAndMarkDrawable takes it out of the pool for the listener, and release puts
 * it back once the listener has drawn it.
 */
public class DCCameraYuv implements CameraYuv {

    private Yuv420Data mImage = null;
    private boolean mDrawable = false;

    public synchronized void allocateImageBuffer(int width, int height) {
        mImage = new Yuv420Data(width, height);
    }

    public synchronized boolean isInDecodingPool() {
        return mImage != null && !mDrawable;
    }

    public synchronized void lockImageObjectAndMarkDrawable() {
        mDrawable = true;
    }

    public synchronized Yuv420Data getCurrentImageObject() {
        return mImage;
    }

    /**
     * Drops the image buffer for good; the object is then neither valid nor in the pool.
     */
    public synchronized void releaseImage() {
        mImage = null;
        mDrawable = false;
    }

    @Override
    public synchronized Yuv420Data getBitmap() {
        return mImage;
    }

    @Override
    public synchronized boolean isValid() {
        return mImage != null && mDrawable;
    }

    @Override
    public synchronized void release() {
        // Keeps the buffer, so the image goes straight back to the decoding pool without being
        // allocated again.
        mDrawable = false;
    }
}
