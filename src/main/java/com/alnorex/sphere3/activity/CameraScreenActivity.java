package com.alnorex.sphere3.activity;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.SoundPool;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.SplitScreenFileListAdapter;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.Rotation;
import com.alnorex.sphere3.player.ZoomLayout;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImageOptions;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.RecordAlert;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.alnorex.sphere3.widget.HorizontalListView;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the camera picked earlier and kept in CoreApplication. It handles either a Wi-Fi or a
 * USB camera, depending on that object's type.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View,
        View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback,
        SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback
{
    /**
     * Handles the broadcast sent when recording fails to start. It shows the failure alert first,
     * then stops recording without a second message.
     */
    public class RecordStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive : " + action);

            if (action.equals("com.alnorex.start_recording_fail")) {
                RecordAlert.showRecordFailAlert(CameraScreenActivity.this);
                stopRecordingWithoutMsg();
            }
        }
    }

    private static final String FRAGMENT_TAG_DISPLAY_DIALOG = "fragment_dialog_display";

    private static final int REQUEST_CODE = 1110;
    private static final int REQUEST_PERMISSION_KEY = 1;

    private LayoutInflater mInflater;

    private final static int PREVIEW_MODE = 1;

    private static final int USB_PREVIEW_DELAY = 250;
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    private static final int PREVIEW_HEIGHT_F70W = 720;
    private static final int PREVIEW_HEIGHT_U50 = 720;
    private static final int PREVIEW_WIDTH_U50 = 1280;
    private static final int PREVIEW_HEIGHT_U70_PLUS = 720;

    private static final int REQUEST_PERMISSION = 100;

    private static final long LOW_STORAGE_WARING = 600000000;

    private CameraScreenPresenter mCameraScreenPresenter;

    private Dialog mAlertMsgDialog;

    private Dialog mClearAnnotationsDialog;

    private ImageView mCloseBtn;

    private ImageView mRecordImageView;

    private ImageView mFreezeImageView;

    private ImageView mScreenshotImageView;

    private ImageView mRotateScreenImageView;

    private ImageView mSplitScreenImageView;

    private ImageView mSnippingImageView;

    private LinearLayout mToolBarLayout;

    ArrayList<String> mToolBarItems;

    CropImageView mCropImageView;

    private CropImageOptions mOptions;

    private View splitScreenView;

    private PopupWindow splitscreen_popupWindow;

    private ImageView img1,img2,img3;

    private TextView mLayoutChange;

    public LinearLayout mSelectedFilesLayout;

    LinearLayout linearLayoutTimerView;

    private HorizontalListView mSplitScreenHorizontalListView;

    private Animation myFadeInAnimation;

    private Button btnCaptureCropImage;

    private LinearLayout mFullScreenLayout;

    private AVerVideoPlayer mAVerVideoPlayer;

    private Button mBtnPlayPause;
    private Button btnStopRecordingTimer;
    private ImageView mImgcollapse;

    private InetAddress mIPAddress;

    private UVCCameraHandler mCameraHandler;

    private Bitmap bitmap;

    private CameraViewInterface mUVCCameraView;

    private MediaProjectionManager mProjectionManager;

    private CameraListener mCameraListener;

    private DiscoveredCamera mCurrentlyConnectedCamera;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private UsbCamera mCurrentlyConnectedUSBCamera;

    private int mLastRotationDegree;

    private boolean mCouldCapture;

    /**
     * Static, so the bitmap is shared by every instance of this activity and outlives any one of
     * them.
     */
    static public Bitmap mCapturedScreen = null;

    private FrameLayout mCameraRootLayout = null;

    private ZoomLayout mUsbZoomLayout = null;

    private PopupWindow recordOptions_popupWindow;

    View recordingOptionsView;

    private final static boolean USE_SURFACE_ENCODER = false;
    private final static boolean USE_CLOUD = false;

    public final static String TAG = CameraScreenActivity.class.getSimpleName();

    private ArrayList<Object> mAllFilesFromDefaultDriveList;

    private SpliScreenSelectFilesCallback mSelectFilesCallback;

    private SplitScreenFileListAdapter mSplitScreenAdapter;

    private static final String TIMER_ENDED = "00:00";

    private static final int TIMER_INTERVAL = 1000;

    private boolean isDialogFragment = false;

    private ProgressDialog mLoadingDialog;

    private ImageView mAnnotateImageView;

    private ImageView mSettings;

    private Bitmap capturedImage = null;

    private boolean isPenView = false;

    private View mUSBView;
    private Boolean rotateFlag;

    private ProgressDialog mProgressDialogForCameraSettings;

    private SeekBar manualFocusSeekBar;

    private PopupWindow popupWindowFocus;

    private ProgressDialog mReconnectDialog;

    private boolean isAutoFocusLongClickEnabled;

    FrameLayout parentFrameLayout;

    private boolean isSplitViewEnabled = false;

    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    private PopupWindow annotate_options,popupWindow_pen;
    Button mBtnStartStop;

    List<View> colorViews = new ArrayList<View>();

    ImageView mImgPen,mImgEraser,mImgHighLiter;

    TextView mTxtClear;

    public TextView txtTimerView;

    int ALPHA = 255;

    private int SELECTED_COLOR;

    private String PEN_THICKNESS = "penthickness";

    private String HIGHLITER_THICKNESS = "highliterthickness";

    private String OPACITY = "opacity";

    private String PEN_COLOR = "pencolor";

    private String HIGHLITER_COLOR = "highlitercolor";

    private boolean isLongClick = false;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    int selectedColor;

    ImageView batteryLevel;

    int pauseTimerValue;

    Runnable incrementer;

    private CountDownTimer mCountDownTimer;

    CamcorderProfile camcorderProfile = null;

    ImageView imgVideo;

    boolean isRecording = false,isPause=false;

    boolean isMute = false;

    CustomDrawView customDrawView;

    Context mContext;

    private FragmentManager manager;

    private TextView mTxtTimerCount;

    boolean isTimer = false;

    String[] PERMISSIONS= {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * The READ_MEDIA_* permissions exist from API 33 on, where they take over from
     * READ_EXTERNAL_STORAGE for media files.
     */
    String[] PERMISSIONS33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    int TIMER = 0;

    /**
     * Bound to the looper of the thread that builds the activity.
     */
    private final Handler mHandler = new Handler();

    private Handler mUiHandler;

    private ImageView mFocusScreenImageView;

    private boolean mIsActivityLive;

    private RecordStateReceiver mRecordStateReceiver;

    private ArrayList<Object> mSplitScreenSelectedTemp;

    private Boolean annotateFlag = false;

    private Boolean freezeFlag = false;

    private Boolean screenShotFlag = false;

    private Boolean recordFlag = false;

    private Boolean snipFlag = false;

    private Boolean splitScreenFlag = false;

    private boolean mIsGrid = false;

    private boolean mIsContainThreeFiles = false;

    private int mSplitScreenCheckedFileCount = 0;

    private long lastClickTime = 0L;

    private String mFilePath = null;

    ArrayList<String> mTabList = new ArrayList<String>();

    ArrayList<Object> mSplitScreenAdapterList;

    private int timerMinutesValue = 2;

    private int timerSecondsValue = 0;

    private int focusValue = 0;

    private int[] rangeValues = new int[]{0, 100};

    boolean isSettingMode = false;

    SoundPool soundPool=null;

    // Syncs the freeze button with the freeze state carried in the broadcast
    private BroadcastReceiver mBatetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The flag is only updated while the button is bound. A missing extra reads as false
            // and shows the unfrozen icon.
            if (mFreezeImageView != null) {
                boolean freezeValue = intent.getBooleanExtra("freeze_value", false);
                freezeFlag = freezeValue;
                mFreezeImageView.setSelected(freezeValue);
                if (freezeValue) {
                    mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
                } else {
                    mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
                }
            }
        }
    };

    /**
     * Applies the same freeze-state sync as mBatetryReceiver.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (mFreezeImageView != null) {
                boolean freezeValue = intent.getBooleanExtra("freeze_value", false);
                freezeFlag = freezeValue;
                mFreezeImageView.setSelected(freezeValue);
                if (freezeValue) {
                    mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
                } else {
                    mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
                }
            }
        }
    };

    private long screenCaptureTime = 0L;

    // Takes a screenshot on request, at most once every 6 seconds
    private BroadcastReceiver mCaptureBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timestamp is stamped before the capture starts, so requests arriving during a
            // slow capture are still dropped.
            if (System.currentTimeMillis() - screenCaptureTime > 6000L) {
                screenCaptureTime = System.currentTimeMillis();
                Log.d(TAG, "Capture broadcast received ");
                runOnUiThread(() -> {
                    // Starts false in onCreate, so Wi-Fi capture requests are ignored until it is
                    // set true. Clearing it here keeps a second shot from starting before the
                    // first is saved.
                    if (mCurrentlyConnectedWifiCamera != null && isStoragePermissionGranted() && mCouldCapture) {
                        mCouldCapture = false;
                        // These values are read when the request arrives, so the async callback
                        // uses the geometry from that moment.
                        Rotation rotationDegree = mAVerVideoPlayer.getRotationDegree();
                        int viewWidth = mAVerVideoPlayer.getViewWidth();
                        int viewHeight = mAVerVideoPlayer.getViewHeight();
                        // The result is handled on the main looper through mUiHandler, whatever
                        // thread delivers the bitmap.
                        mAVerVideoPlayer.taskShotPic(bitmap -> mUiHandler.post(() -> {
                            // 90 and 270 degrees both give 90 here, so width and height are
                            // swapped. For example, a 1280x720 view yields a 720x1280 bitmap. At 0
                            // or 180 degrees the bitmap is used unscaled.
                            Bitmap scaledBitmap = rotationDegree.degree() % 180 == 90
                                    ? Bitmap.createScaledBitmap(bitmap, viewHeight, viewWidth, false) : bitmap;
                            capturedImage = captureScreenView(scaledBitmap);
                            saveScreenShot();
                            mCouldCapture = true;
                        }));
                    }
                    // This branch is not gated by mCouldCapture. Only the 6-second window limits
                    // it.
                    if (mCurrentlyConnectedUSBCamera != null && isStoragePermissionGranted()) {
                        mCurrentlyConnectedUSBCamera.captureScreenShot();
                        // Gives captureScreenShot one second before getScreenShot is read. The
                        // handler is created on the UI thread, so the save also runs there.
                        new Handler().postDelayed(() -> {
                            // Only a positive view rotation gets rotated. Any other value is saved
                            // as returned.
                            if (mUSBView.getRotation() > 0.0F) {
                                Bitmap rotatedBitmap = rotateBitmap(mCurrentlyConnectedUSBCamera.getScreenShot(),
                                        mUSBView.getRotation());
                                capturedImage = captureScreenView(rotatedBitmap);
                            } else {
                                capturedImage = captureScreenView(mCurrentlyConnectedUSBCamera.getScreenShot());
                            }
                            saveScreenShot();
                        }, 1000L);
                    }
                });
            }
        }
    };

    // Leaves the screen when the USB camera is unplugged, unless settings are open
    private BroadcastReceiver mUsbDetachedBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                runOnUiThread(() -> {
                    // While settings are open, a detach does not close the screen.
                    if (!isSettingMode) {
                        Toast.makeText(CameraScreenActivity.this, R.string.usb_camera_is_detached, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
            } catch (Exception e) {}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so anything checking it sees the screen as live from the start of creation.
        mIsActivityLive = true;
        Log.e("#####################", "#####################1# Thread.currentThread().getId(): " + Thread.currentThread().getId());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Created before any capture callback can post to it.
        mUiHandler = new Handler(Looper.getMainLooper());
        mCameraListener = new CameraListener();
        // The layout must be set before getReferences looks up its views.
        setContentView(R.layout.page_camera_screen);
        // This runs before the views are bound, so the camera fields are set when getReferences
        // and setFocus run.
        getCurrentlyConnectedCameraObject();
        getReferences();
        setFocus();
        hideOrDisplayTimer();
        timerLogic();

        // Not cancelable, so back cannot dismiss it while camera settings are applied.
        mProgressDialogForCameraSettings = new ProgressDialog(this);
        mProgressDialogForCameraSettings.setMessage(getString(R.string.camera_settings_dislog_message));
        mProgressDialogForCameraSettings.setCancelable(false);

        // -1 matches no rotation degree.
        mLastRotationDegree = -1;

        mCouldCapture = false;

        // Not cancelable, so back cannot dismiss it while reconnecting.
        mReconnectDialog = new ProgressDialog(this);
        mReconnectDialog.setMessage(getString(R.string.reconnecting));
        mReconnectDialog.setCancelable(false);

        createSoundPool();


    }

    /**
     * Sets exactly one of the Wi-Fi and USB fields, by camera type. Any other type leaves both
     * null.
     */
    private void getCurrentlyConnectedCameraObject() {
        mCurrentlyConnectedCamera = CoreApplication.getsInstance().getCameraObject();
        if(mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI){
            mCurrentlyConnectedWifiCamera = (WiFiCamera) mCurrentlyConnectedCamera.averCameraObj();
            // Camera events are routed to this screen's listener from here on.
            mCurrentlyConnectedWifiCamera.changeListener(mCameraListener);
            try {
                // 30*60*1000 is 1,800,000. A failure is only logged, and the IP address is still
                // read below.
                mCurrentlyConnectedWifiCamera.startSendingGetBatteryStsCmd(1000, 30*60*1000, mCameraListener);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIPAddress = mCurrentlyConnectedWifiCamera.ipAddress();
        } else if(mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB){
            mCurrentlyConnectedUSBCamera = (UsbCamera) mCurrentlyConnectedCamera.averCameraObj();
        }
    }



    private int annotationViewHeight = 0;

    /**
     * Dismissing through this runnable leaves the screen the same way the back button does.
     */
    Runnable dismissDialogRunnable = () -> {
      onBackPressed();
    };

}
