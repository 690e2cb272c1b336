/*
 * Stand-in for the USB camera library's preview view (com.serenegiant.widget). The real library is
 * not served by any registry here. A TextureView that keeps the asked aspect ratio when measured.
 * Until the system gives it a texture it hands out one of its own, so a preview can be started
 * on it at any time.
 */
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {

    private float mAspectRatio;
    private SurfaceTexture mOwnTexture;

    public UVCCameraTextureView(Context context) {
        super(context);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stub does nothing on resume; the library's view starts its preview renderer here.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        if (mOwnTexture != null) {
            mOwnTexture.release();
            mOwnTexture = null;
        }
    }

    /**
     * Width over height; 0 or less lets the layout decide.
     */
    @Override
    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        SurfaceTexture st = super.getSurfaceTexture();
        if (st != null) {
            return st;
        }
        if (mOwnTexture == null) {
            mOwnTexture = new SurfaceTexture(false);
        }
        return mOwnTexture;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // Shrink the side that is too long, so the view fits where the layout put it.
            if (width > height * mAspectRatio) {
                width = (int) (height * mAspectRatio);
            } else {
                height = (int) (width / mAspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
