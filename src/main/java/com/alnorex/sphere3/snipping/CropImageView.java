/*
 * Keeps a crop window in view coordinates that setShowCropOverlay places, onTouchEvent moves or
 * resizes and onDraw paints with a shaded surround. getCropRect scales that window onto the pixels
 * of the bitmap given to setImageBitmap, and the crop points and whole-image rectangle derive from
 * it. saveCroppedImageAsync snapshots bitmap and rectangle, then cuts, optionally shrinks and
 * compresses on a new thread and posts a CropResult to the listener on the main thread.
 */
package com.alnorex.sphere3.snipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.OutputStream;

/**
 * See-through crop window over the camera view. The user moves the window by dragging inside it
 * and resizes it by dragging a corner. The crop is cut from the bitmap set here, which stands for
 * the same area as this view (the camera screen gives it the screen it captured).
 */
public class CropImageView extends View {

    public enum RequestSizeOptions {
        /** Keep the size cut. */
        NONE,
        /** Scale down, keeping the aspect ratio, to fit the requested width and height. */
        RESIZE_INSIDE
    }

    /**
     * Called on the main thread once per saveCroppedImageAsync call, with either the written uri
     * or the error.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Where the crop was written, or the error that stopped it.
     */
    public static class CropResult {
        private final Uri mUri;
        private final Exception mError;

        CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }

    /** Corners grab within this many pixels; the window never gets smaller than twice that. */
    private static final float TOUCH_SLOP = 40f;

    /**
     * In view pixels; drags keep it inside the view and at least 2 * TOUCH_SLOP wide and tall.
     */
    private final RectF mWindow = new RectF();
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private Bitmap mBitmap;
    private boolean mShowCropOverlay;
    private OnCropImageCompleteListener mListener;
    private float mLastX, mLastY;
    private int mDragCorner;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(Color.argb(119, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void clearImage() {
        mBitmap = null;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mListener = listener;
    }

    public boolean isShowCropOverlay() {
        return mShowCropOverlay;
    }

    /** Showing the window puts it back in the middle, at half the view's width and height. */
    public void setShowCropOverlay(boolean show) {
        mShowCropOverlay = show;
        if (show) {
            // Before layout getWidth and getHeight are 0, so the window is all zeros;
            // onSizeChanged recentres it once the size is known. For a 1080 by 1920 view it spans
            // 270..810 by 480..1440.
            mWindow.set(getWidth() / 4f, getHeight() / 4f, getWidth() * 3 / 4f, getHeight() * 3 / 4f);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mShowCropOverlay) {
            setShowCropOverlay(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowCropOverlay) {
            return;
        }
        // Four shade strips: full width above and below the window, then left and right of it
        // between its top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), mWindow.top, mShadePaint);
        canvas.drawRect(0, mWindow.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, mWindow.top, mWindow.left, mWindow.bottom, mShadePaint);
        canvas.drawRect(mWindow.right, mWindow.top, getWidth(), mWindow.bottom, mShadePaint);
        canvas.drawRect(mWindow, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mShowCropOverlay) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Corner bits: 1 left, 2 top, 4 right, 8 bottom; 0 inside moves the whole window.
            mDragCorner = (Math.abs(x - mWindow.left) < TOUCH_SLOP ? 1 : 0) | (Math.abs(y - mWindow.top) < TOUCH_SLOP ? 2 : 0)
                    | (Math.abs(x - mWindow.right) < TOUCH_SLOP ? 4 : 0) | (Math.abs(y - mWindow.bottom) < TOUCH_SLOP ? 8 : 0);
            // Returning false leaves the touch unconsumed, so this view gets no further events of
            // that gesture. A touch near just one edge sets one bit and moves only that side.
            if (mDragCorner == 0 && !mWindow.contains(x, y)) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = x - mLastX, dy = y - mLastY;
            if (mDragCorner == 0) {
                // Clamps the shift so the window stays inside the view: with left 10 and right 900
                // in a 1000-wide view, dx is limited to -10..100.
                dx = Math.max(-mWindow.left, Math.min(dx, getWidth() - mWindow.right));
                dy = Math.max(-mWindow.top, Math.min(dy, getHeight() - mWindow.bottom));
                mWindow.offset(dx, dy);
            } else {
                float min = 2 * TOUCH_SLOP;
                // Each grabbed side moves by the delta but stops at the view edge and 2 *
                // TOUCH_SLOP from the opposite side: with left 400, right 500 and dx 200, left
                // stops at 420.
                if ((mDragCorner & 1) != 0) mWindow.left = Math.max(0, Math.min(mWindow.left + dx, mWindow.right - min));
                if ((mDragCorner & 2) != 0) mWindow.top = Math.max(0, Math.min(mWindow.top + dy, mWindow.bottom - min));
                if ((mDragCorner & 4) != 0) mWindow.right = Math.min(getWidth(), Math.max(mWindow.right + dx, mWindow.left + min));
                if ((mDragCorner & 8) != 0) mWindow.bottom = Math.min(getHeight(), Math.max(mWindow.bottom + dy, mWindow.top + min));
            }
            invalidate();
        }
        // Stored for every event, including the down, so the first move measures from where the
        // finger landed and each later move applies only the change since the previous event.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /** The bitmap set here is not loaded from a Uri, so there is none to report. */
    public Uri getImageUri() {
        return null;
    }

    public int getRotatedDegrees() {
        return 0;
    }

    public Rect getWholeImageRect() {
        Bitmap src = mBitmap;
        return src == null ? null : new Rect(0, 0, src.getWidth(), src.getHeight());
    }

    /** The crop window in the pixels of the image it cuts, kept inside the image. */
    public Rect getCropRect() {
        Bitmap src = mBitmap;
        if (src == null) {
            return null;
        }
        // Scale from view to bitmap pixels; a view not yet laid out (size 0) uses 1, so the window
        // maps unchanged.
        float sx = getWidth() > 0 ? (float) src.getWidth() / getWidth() : 1f;
        float sy = getHeight() > 0 ? (float) src.getHeight() / getHeight() : 1f;
        // With a 1080 by 1920 view, a 540 by 960 bitmap and the centred window 270..810 by
        // 480..1440, sx and sy are 0.5 and the rect is 135,240 to 405,720.
        Rect rect = new Rect(Math.round(mWindow.left * sx), Math.round(mWindow.top * sy),
                Math.round(mWindow.right * sx), Math.round(mWindow.bottom * sy));
        // intersect clips to the bitmap and returns false when there is no overlap; then, or when
        // the clipped rect has no area, the whole image is used instead.
        return rect.intersect(0, 0, src.getWidth(), src.getHeight()) && !rect.isEmpty() ? rect : getWholeImageRect();
    }

    /** The corners of the crop rectangle: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        Rect r = getCropRect();
        return r == null ? null : new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /**
     * Cuts the crop window out of the image, scales it down if asked, writes it to uri off the UI
     * thread and reports to the listener on the UI thread.
     */
    public void saveCroppedImageAsync(Uri uri, Bitmap.CompressFormat format, int quality, int reqWidth,
                                      int reqHeight, RequestSizeOptions options) {
        // Read on the calling thread, so the save uses the bitmap and window as they were at this
        // call, whatever changes after.
        Bitmap src = mBitmap;
        Rect rect = getCropRect();
        new Thread(() -> {
            Exception error = null;
            // Any failure, in opening uri, cutting (rect is null with no bitmap) or compressing,
            // is caught and becomes the result's error; the stream is closed either way.
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                Bitmap crop = Bitmap.createBitmap(src, rect.left, rect.top, rect.width(), rect.height());
                // Only shrinks, never enlarges: a 400 by 300 crop with 200 by 200 requested uses
                // scale min(0.5, 0.667) = 0.5 and becomes 200 by 150; Math.max keeps each side at
                // least 1 pixel.
                if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                        && (crop.getWidth() > reqWidth || crop.getHeight() > reqHeight)) {
                    float scale = Math.min((float) reqWidth / crop.getWidth(), (float) reqHeight / crop.getHeight());
                    crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(crop.getWidth() * scale)),
                            Math.max(1, Math.round(crop.getHeight() * scale)), true);
                }
                crop.compress(format, quality, out);
            } catch (Exception e) {
                error = e;
            }
            CropResult result = new CropResult(error == null ? uri : null, error);
            // Posted to the main looper so the listener runs on the UI thread; it is read there,
            // so a listener set in between gets the result.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener != null) {
                    mListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }
}
