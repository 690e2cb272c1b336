/*
 * Plays a stream through the GSY standard player with settings tuned for low-latency RTSP, and
 * adds quarter-turn rotation of the picture. The static helpers write process-wide settings to
 * GSYVideoType and the GSYVideoManager singleton, so they act on all players rather than on one
 * instance. rotateTo sizes the root container so that its rotated footprint fits the player,
 * rotates it, resets the zoom layout and passes a matching OpenGL rotation matrix to the renderer.
 * onSizeChanged reruns the same sizing for the stored mCurRotation whenever the player itself is
 * resized, and only rotateTo changes that field.
 */
package com.alnorex.sphere3.player;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnorex.sphere3.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class AVerVideoPlayer extends StandardGSYVideoPlayer {

    public static final String TAG = AVerVideoPlayer.class.getSimpleName();

    /**
     * Both settings are static on GSYVideoType, not per-player state, so every player that reads
     * them afterwards sees the GL surface renderer and show type 0.
     */
    public static void setDefaultVideoType() {
        GSYVideoType.setRenderType(GSYVideoType.GLSURFACE);

        // 屏幕尺寸 (不考慮 video 的長寬比例)
        // 會影響到 player 中的 surfaceview/textureview 大小
        GSYVideoType.setShowType(0);
    }

    /**
     * Returns a newly built list on each call, so a caller may edit it before passing it on;
     * nothing here takes effect until the list reaches setOptionModelList.
     */
    public static List<VideoOptionModel> buildDefaultOptionModelListForRTSP() {
        List<VideoOptionModel> list = new ArrayList<>();
        // format opts (category 1)
        list.add(new VideoOptionModel(1, "http-detect-range-support", 0));

        list.add(new VideoOptionModel(1, "dns_cache_clear", 1));

        list.add(new VideoOptionModel(1, "max-buffer-size", 0));
        list.add(new VideoOptionModel(1, "buffer_size", 0));
        list.add(new VideoOptionModel(1, "rtsp_transport", "tcp"));
        list.add(new VideoOptionModel(1, "rtsp_flags", "prefer_tcp"));
        list.add(new VideoOptionModel(1, "allowed_media_types", "video")); //根据媒体类型来配置
        list.add(new VideoOptionModel(1, "probesize", 1024)); //设置探测包大小
        list.add(new VideoOptionModel(1, "analyzemaxduration", 100)); //播放前的探测时间
        list.add(new VideoOptionModel(1, "analyzeduration", 1)); //播放前的探测时间
        list.add(new VideoOptionModel(1, "infbuf", 1));  // 无限读
        list.add(new VideoOptionModel(1, "flush_packets", 1)); //每处理一个包立即刷新
        list.add(new VideoOptionModel(1, "fflags", "nobuffer")); //為了最快取得首幀畫面
        list.add(new VideoOptionModel(1, "max_delay", 0));
        list.add(new VideoOptionModel(1, "timeout", 5000));
        list.add(new VideoOptionModel(1, "reconnectt", 1));
        list.add(new VideoOptionModel(1, "reorder_queue_size", 0));
        list.add(new VideoOptionModel(1, "avioflags", "direct")); //打开直接读取模式，以减小延迟

        // codec opts (category 2)
        list.add(new VideoOptionModel(2, "skip_frame", 0));
        list.add(new VideoOptionModel(2, "skip_loop_filter", 48));
        list.add(new VideoOptionModel(2, "tune", "zerolatency"));  // 降低延遲

        // player opts (category 4)
        list.add(new VideoOptionModel(4, "start-on-prepared", 1));
        list.add(new VideoOptionModel(4, "mediacodec-all-videos", 1));
        list.add(new VideoOptionModel(4, "mediacodec-auto-rotateTo", 0));
        list.add(new VideoOptionModel(4, "mediacodec-handle-resolution-change", 0));
        list.add(new VideoOptionModel(4, "framedrop", 20));
        list.add(new VideoOptionModel(4, "max-fps", 15));
        list.add(new VideoOptionModel(4, "fps", 15));
        list.add(new VideoOptionModel(4, "min-frames", 2));
        list.add(new VideoOptionModel(4, "max_cached_duration", 3));
        list.add(new VideoOptionModel(4, "fast", 1));
        list.add(new VideoOptionModel(4, "packet-buffering", 0)); // 視情況開關

        return list;
    }

    /**
     * Hands the list to the GSYVideoManager singleton, which every player instance shares.
     */
    public static void setOptionModelList(java.util.List<VideoOptionModel> list) {
        GSYVideoManager.instance().setOptionModelList(list);
    }

    // Layout and class of container for video area.
    private RelativeLayout mPlayerRootContainer;
    /**
     * Its pan and zoom offsets were clamped against the old size, so reset() is called on it each
     * time the root container is resized or rotated.
     */
    private ZoomLayout mZoomContainer;

    // Cache handler for UI manipulation.
    private Handler mUiHandler;

    /**
     * Last rotation applied by rotateTo; onSizeChanged reads it to choose full-size or
     * quarter-turn sizing, and rotateTo compares against it before overwriting it.
     */
    private Rotation mCurRotation; // Default: Rotation.DEGREE_0

    public AVerVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init();
    }

    public AVerVideoPlayer(Context context) {
        super(context);
        init();
    }

    public AVerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor calls this after super, and both containers must be found here, because
     * onSizeChanged, rotateTo and setOnLongClickDelegate use them without null checks; the Handler
     * is bound to the main looper so posted work runs on the UI thread.
     */
    private void init() {
        mUiHandler = new Handler(Looper.getMainLooper());

        // R.layout.layout_aver_video_player
        mPlayerRootContainer = (RelativeLayout) findViewById(R.id.player_root_container);
        mZoomContainer = (ZoomLayout) findViewById(R.id.zoom_container);

        mCurRotation = Rotation.DEGREE_0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_aver_video_player;
    }

    /**
     * setOnlyRotateLand(true) is applied before setUp, and false and an empty string fill setUp's
     * caching and title parameters.
     */
    public void setUpDefault(String url) {
        setOnlyRotateLand(true);
        setUp(url, false, "");
    }

    /**
     * Left empty, so a double tap on the surface has no effect at all.
     */
    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        //先不继承画面快进
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        // The base logic runs first and may set these flags from the move distance; clearing them
        // right after keeps the move from going on as a seek, volume or brightness gesture.
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.e(TAG, "======= onSizeChanged: oldw= " + oldw + ", oldh= " + oldh);
        Log.e(TAG, "======= onSizeChanged: width= " + w + ", height= " + h);
        Log.e(TAG, "======= onSizeChanged: mPlayerRootContainer(Width, Height)=(" + mPlayerRootContainer.getWidth() + ", " + mPlayerRootContainer.getHeight() + ")");
        Log.e(TAG, "======= onSizeChanged: mTextureViewContainer(Width, Height)=(" + mTextureViewContainer.getWidth() + ", " + mTextureViewContainer.getHeight() + ")");

        ViewGroup.LayoutParams superContainerLayoutParams = mPlayerRootContainer.getLayoutParams();

        // At 0 or 180 the container takes the player's new size; at 90 or 270 it is fitted by
        // computeSizeAfterRotation90 using the render container's size from before this change.
        // The params object is edited in place and applied only in the posted task.
        if (mCurRotation.degree() % 180 == 0) {
            // 角度為 0 or 180...
            superContainerLayoutParams.width = w;
            superContainerLayoutParams.height = h;
            Log.e(TAG, "======= [AfterSizeChanged](1) containerLayoutParams(Width, Height)=(" + superContainerLayoutParams.width + ", " + superContainerLayoutParams.height + ")");
        } else {
            // 角度為 90 or 270...
            Size size = computeSizeAfterRotation90(w, h, mTextureViewContainer.getWidth(), mTextureViewContainer.getHeight());
            superContainerLayoutParams.width = size.getWidth();
            superContainerLayoutParams.height = size.getHeight();
            Log.e(TAG, "======= [AfterSizeChanged](2) containerLayoutParams(Width, Height)=(" + superContainerLayoutParams.width + ", " + superContainerLayoutParams.height + ")");
        }

        // Hide the render view while the new size is applied.
        mTextureViewContainer.setVisibility(View.INVISIBLE);

        // setLayoutParams requests a new layout, so it is posted to run after this size-change
        // callback returns instead of inside the current layout pass; the zoom is reset only once
        // the new size is set, and the render view is shown again after that.
        mUiHandler.post(()->{
            mPlayerRootContainer.setLayoutParams(superContainerLayoutParams);
            mZoomContainer.reset();
            mTextureViewContainer.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        Log.e(TAG, "======= onVideoSizeChanged:");
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);
        Log.e(TAG, "======= onSurfaceSizeChanged: width= " + width + ", height= " + height);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        Log.e(TAG, "======= onSurfaceAvailable: ");
    }


    /**
     * Reads this view's current width and height, which are 0 before the first layout, so it gives
     * a usable size only once the player has been laid out.
     */
    public void rotateTo(Rotation degree) {
        int playerWidth = this.getWidth();
        int playerHeight = this.getHeight();

        Log.e(TAG, "======= rotateTo: Player(Width, Height)=(" + playerWidth + ", " + playerHeight + ")");
        Log.e(TAG, "======= rotateTo: mPlayerRootContainer(Width, Height)=(" + mPlayerRootContainer.getWidth() + ", " + mPlayerRootContainer.getHeight() + ")");
        Log.e(TAG, "======= rotateTo: mTextureViewContainer(Width, Height)=(" + mTextureViewContainer.getWidth() + ", " + mTextureViewContainer.getHeight() + ")");
        Log.e(TAG, "======= rotateTo: Rotation=(" + degree.degree() + ")");

        ViewGroup.LayoutParams containerLayoutParams = mPlayerRootContainer.getLayoutParams();

        // Moving between 90 and 270 keeps the size already fitted, because both quarter turns take
        // the same footprint; only a step from 0 or 180 into a quarter turn recomputes it.
        if (degree.degree() % 180 == 0) {
            // New rotation is 0 or 180: fill the player.
            containerLayoutParams.width = playerWidth;
            containerLayoutParams.height = playerHeight;
            Log.e(TAG, "======= [AfterRotation](1) containerLayoutParams(Width, Height)=(" + containerLayoutParams.width + ", " + containerLayoutParams.height + ")");
        } else if (mCurRotation.degree() % 180 == 90) {
            // Already at 90 or 270: keep the current size.
            Log.e(TAG, "======= [AfterRotation](2) containerLayoutParams(Width, Height)=(" + containerLayoutParams.width + ", " + containerLayoutParams.height + ")");
        } else {
            // From 0 or 180 to 90 or 270: fit the rotated container into the player.
            Size size = computeSizeAfterRotation90(playerWidth, playerHeight, mTextureViewContainer.getWidth(), mTextureViewContainer.getHeight());
            containerLayoutParams.width = size.getWidth();
            containerLayoutParams.height = size.getHeight();
            Log.e(TAG, "======= [AfterRotation](3) containerLayoutParams(Width, Height)=(" + containerLayoutParams.width + ", " + containerLayoutParams.height + ")");
        }

        float[] matrix = new float[16];
        // A z-axis rotation by the negated angle for the GL renderer; unary minus binds before %,
        // so DEGREE_90 gives -90 and DEGREE_270 gives -270.
        Matrix.setRotateM(matrix, 0, -degree.degree() % 360, 0, 0, 1);

        // The size is set first, then reset() drops zoom offsets from the old size, then the
        // container is rotated about its pivot and the GL matrix applied; mCurRotation changes
        // last, after the branch above has read the old value.
        mPlayerRootContainer.setLayoutParams(containerLayoutParams);
        mZoomContainer.reset();
        mPlayerRootContainer.setRotation(degree.degree());
        setMatrixGL(matrix);

        // Update rotation degree.
        mCurRotation = degree;
    }

    public Rotation getRotationDegree() {
        return this.mCurRotation;
    }

    /**
     * Both getters return the render container's size, not the player's, which is the same size
     * rotateTo and onSizeChanged pass as the container input of computeSizeAfterRotation90.
     */
    public int getViewWidth() {
        return this.mTextureViewContainer.getWidth();
    }

    public int getViewHeight() {
        return this.mTextureViewContainer.getHeight();
    }

    // For Debug
    public void printSize() {
        Log.e(TAG, "======= printSize: Player(Width, Height)=(" + this.getWidth() + ", " + this.getHeight() + ") , degree = " + this.getRotation());
        Log.e(TAG, "======= printSize: mPlayerRootContainer(Width, Height)=(" + mPlayerRootContainer.getWidth() + ", " + mPlayerRootContainer.getHeight() + ") , degree = " + mPlayerRootContainer.getRotation());
        Log.e(TAG, "======= printSize: mTextureViewContainer(Width, Height)=(" + mTextureViewContainer.getWidth() + ", " + mTextureViewContainer.getHeight() + ") , degree = " + mTextureViewContainer.getRotation());
    }

    // ================================================
    // ======= Used For A 90 Or 270 Degree Rotation ===
    // ================================================
    private Size computeSizeAfterRotation90(int videoWidth, int videoHeight, int containerWidth, int containerHeight) {
        // Takes the player's size as videoWidth/videoHeight and the render container's as
        // containerWidth/containerHeight, and returns a size with the container's aspect ratio
        // whose quarter-turned footprint (resultHeight wide, resultWidth tall) fits the player;
        // each branch sets resultWidth to the player height or resultHeight to the player width
        // and scales the other side by the container ratio.
        int resultWidth;
        int resultHeight;

        // Example with player 1080x1920 and container 1080x1920: resultWidth = 1080 * 1080/1920 =
        // 607 after truncation and resultHeight = 1080, a rotated footprint 1080 wide and 607
        // tall.
        if (videoWidth < videoHeight) {
            // When player is portrait
            if (containerWidth < containerHeight) {
                // -> Container is portrait too
                resultWidth = (int) (videoWidth * ((float) containerWidth / containerHeight));
                resultHeight = videoWidth;
            } else {
                // -> Container is landscape
                if ((float) videoWidth / (float) videoHeight >= (float) containerHeight / (float) containerWidth) {
                    // The comparison picks which player side limits the fit; with player 1080x1920
                    // and container 1920x1080, 0.5625 >= 0.5625 holds, so the result is 1920x1080
                    // and its rotated footprint fills the player exactly.
                    resultWidth = videoHeight;
                    resultHeight = (int) (videoHeight * ((float) containerHeight / containerWidth));
                } else {
                    resultWidth = (int) (videoWidth * ((float) containerWidth / containerHeight));
                    resultHeight = videoWidth;
                }
            }
        } else {
            // When player is landscape
            if (containerWidth >= containerHeight) {
                // -> Container is landscape too
                resultWidth = videoHeight;
                // Example with player 1920x1080 and container 1920x1080: resultWidth = 1080 and
                // resultHeight = 1080 * 1080/1920 = 607, a rotated footprint 607 wide and 1080
                // tall.
                resultHeight = (int) (videoHeight * ((float) containerHeight / containerWidth));
            } else {
                // -> Container is portrait
                if ((float) videoHeight / (float) videoWidth >= (float) containerWidth / (float) containerHeight) {
                    resultWidth = (int) (videoWidth * (((float) containerWidth / containerHeight)));
                    resultHeight = videoWidth;
                } else {
                    resultWidth = videoHeight;
                    resultHeight = (int) (videoHeight * ((float) containerHeight / containerWidth));
                }
            }
        }

        // With a container not yet laid out (0 by 0) the float ratio is NaN, which the int cast
        // turns into 0, so one side of the result is 0.
        return new Size(resultWidth, resultHeight);
    }

    /**
     * The listener still fires because the zoom layout's touch listener hands each event on to
     * View.onTouchEvent.
     */
    public void setOnLongClickDelegate(View.OnLongClickListener listener) {
        mZoomContainer.setOnLongClickListener(listener);
    }
}
