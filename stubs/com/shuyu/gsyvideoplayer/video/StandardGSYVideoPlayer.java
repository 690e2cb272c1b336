/*
 * Stand-in for the video player library's standard player view
 * (com.shuyu.gsyvideoplayer.video). The real library is not served by any registry here. A
 * FrameLayout that inflates the subclass's layout, finds in it the render container (id
 * "surface_container", or makes one), keeps the stream URL and the play state, and hands out a
 * plain frame of the render container's size as a snapshot. It decodes and draws nothing and
 * handles no gestures. Only the members the app uses.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 5;

    /** Holds the render view; its size is the size of a snapshot. */
    protected ViewGroup mTextureViewContainer;
    /** Set by touchSurfaceMoveFullLogic when a drag should seek. */
    protected boolean mChangePosition;
    /** Set by touchSurfaceMoveFullLogic when a drag should change the volume. */
    protected boolean mChangeVolume;
    /** Set by touchSurfaceMoveFullLogic when a drag should change the brightness. */
    protected boolean mBrightness;

    protected String mUrl;
    protected int mCurrentState = STATE_IDLE;
    protected boolean mOnlyRotateLand;
    protected float[] mMatrixGL;
    protected VideoAllCallBack mVideoAllCallBack;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
        }
        int containerId = getResources().getIdentifier("surface_container", "id", context.getPackageName());
        View container = containerId != 0 ? findViewById(containerId) : null;
        if (container instanceof ViewGroup) {
            mTextureViewContainer = (ViewGroup) container;
        } else {
            mTextureViewContainer = new FrameLayout(context);
            addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * @return the layout inflated into the player, 0 for none. Called from the constructor.
     */
    public int getLayoutId() {
        // The library's standard player returns its own standard layout here; this stub returns 0,
        // so without an override only an empty render container is made.
        return 0;
    }

    public void setOnlyRotateLand(boolean onlyRotateLand) {
        mOnlyRotateLand = onlyRotateLand;
    }

    /**
     * @param cacheWithPlay whether to cache while playing; nothing is cached here
     * @return false if the URL is empty
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // The title and cacheWithPlay are ignored here; the library shows the title and can cache
        // the stream.
        if (url == null || url.isEmpty()) {
            return false;
        }
        mUrl = url;
        mCurrentState = STATE_IDLE;
        return true;
    }

    /**
     * Starts playing the URL given to setUp; this player becomes the manager's playing one.
     */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        StandardGSYVideoPlayer previous = manager.getPlayer();
        if (previous != null && previous != this) {
            previous.release();
        }
        manager.setPlayer(this);
        // The library also prepares and starts decoding the stream; here only the state is set.
        mCurrentState = STATE_PLAYING;
    }

    public void onVideoPause() {
        // Only the state changes here; the library also pauses the decoder.
        if (mCurrentState == STATE_PLAYING) {
            mCurrentState = STATE_PAUSE;
        }
    }

    public void onVideoResume() {
        if (mCurrentState == STATE_PAUSE) {
            mCurrentState = STATE_PLAYING;
        }
    }

    public void release() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.getPlayer() == this) {
            manager.setPlayer(null);
        }
        mCurrentState = STATE_IDLE;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /**
     * The transform for the GL render view.
     */
    public void setMatrixGL(float[] matrixGL) {
        mMatrixGL = matrixGL;
    }

    /**
     * Hands a black frame of the render container's size (at least 1x1) to the listener, on the
     * calling thread.
     */
    public void taskShotPic(GSYVideoShotListener listener) {
        if (listener == null) {
            return;
        }
        // The library grabs the current video frame from its render view; this stub decodes
        // nothing, so it sends a plain black frame.
        int width = mTextureViewContainer.getWidth() > 0 ? mTextureViewContainer.getWidth() : getWidth();
        int height = mTextureViewContainer.getHeight() > 0 ? mTextureViewContainer.getHeight() : getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        listener.getBitmap(bitmap);
    }

    /**
     * Double tap on the surface. The stand-in handles no gestures, so this is never called here.
     */
    protected void touchDoubleUp() {
    }

    /**
     * Decides what a drag on the surface changes, by setting mChangePosition, mChangeVolume and
     * mBrightness. The stand-in handles no gestures, so nothing is set.
     */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
    }

    /** Told when the video size changes; nothing is decoded here, so never. */
    public void onVideoSizeChanged() {
    }

    /** Told when the render surface changes size; no surface is made here, so never. */
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    /** Told when the render surface is ready; no surface is made here, so never. */
    public void onSurfaceAvailable(Surface surface) {
    }
}
