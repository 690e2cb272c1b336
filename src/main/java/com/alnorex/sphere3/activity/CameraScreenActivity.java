package com.alnorex.sphere3.activity;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.SplitScreenFileListAdapter;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.GDriveUploadCallback;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.camera.wireless.cmd.GetBatteryStsCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.core.service.ScreenShareService;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.fragment.SelectFilesDialogFragment;
import com.alnorex.sphere3.fragment.SettingsDialogFragment;
import com.alnorex.sphere3.fragment.TimerDialogFragment;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.GDriveUpload;
import com.alnorex.sphere3.model.http.InsertUserData;
import com.alnorex.sphere3.model.http.RequestQueueVolley;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.Rotation;
import com.alnorex.sphere3.player.ZoomLayout;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImage;
import com.alnorex.sphere3.snipping.CropImageOptions;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.util.Permissions;
import com.alnorex.sphere3.util.RecordAlert;
import com.alnorex.sphere3.util.TimerUtils;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.alnorex.sphere3.widget.HorizontalListView;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.picasso.Picasso;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the view of CameraScreenPresenter and as the callback target of the settings, timer and
 * file-picker dialogs, so many public methods here are entry points called from those objects
 * rather than from this class.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View,
        View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback,
        SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback
{
    /**
     * Registered with the app-wide context in onResume and unregistered in onPause, unlike the
     * four local receivers below; the only action in its filter reports that the service failed to
     * start a recording.
     */
    public class RecordStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive : " + action);
            // The service has already failed, so stopRecordingWithoutMsg is used: it resets the
            // recording UI without sending a STOP intent and without the "recording saved"
            // message.
            if (action.equals("com.alnorex.start_recording_fail")) {
                RecordAlert.showRecordFailAlert(CameraScreenActivity.this);
                stopRecordingWithoutMsg();
            }
        }
    }

    /**
     * The same tag is written out literally where the settings and file-picker dialogs are shown
     * and where onCreate and onBackPressed look a dialog up; all those strings must stay equal for
     * the lookup to find them.
     */
    private static final String FRAGMENT_TAG_DISPLAY_DIALOG = "fragment_dialog_display";

    private static final int REQUEST_CODE = 1110;
    /**
     * Used for the record and write-storage permission requests; onRequestPermissionsResult
     * handles only REQUEST_PERMISSION, so after a grant under this code the user taps the tool
     * again.
     */
    private static final int REQUEST_PERMISSION_KEY = 1;

    /**
     * shareScreen passes this code and onActivityResult tests it after RC_SIGN_IN; any other code
     * is logged and ignored there.
     */
    private static final int REQUEST_CODE_SCREEN_SHARE = 1110;
    private static final int RC_SIGN_IN = 9001;

    private LayoutInflater mInflater;

    private final static int PREVIEW_MODE = 1;

    /**
     * Milliseconds between opening the USB camera and starting its preview, used both by
     * startUsbPreview and by restartUsbPlayer.
     */
    private static final int USB_PREVIEW_DELAY = 250;
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    private static final int PREVIEW_HEIGHT_F70W = 720;
    private static final int PREVIEW_HEIGHT_U50 = 720;
    private static final int PREVIEW_WIDTH_U50 = 1280;
    private static final int PREVIEW_HEIGHT_U70_PLUS = 720;

    /**
     * Code for requestPermission; its result either loads local files or opens the file picker,
     * depending on isDialogFragment.
     */
    private static final int REQUEST_PERMISSION = 100;

    /**
     * Compared with bytes from getAvailableStorageSize: startTimer stops a running recording when
     * free space drops below it, and startRecording's own minimum, 200000000 × 3, is the same
     * 600,000,000 bytes.
     */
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

    /**
     * Gate for frame capture; onCreate sets it false, the preview start paths set it true after
     * their delay, a Wi‑Fi snapshot clears it until its bitmap is saved, and onStop clears it.
     * Only the Wi‑Fi capture paths clear it, so USB captures never wait on it.
     */
    private boolean mCouldCapture;

    /**
     * Static so cropImage can read the frame taken by the snipping capture button; it is replaced
     * on each capture, not cleared.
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

    /**
     * Tick length in milliseconds for both the countdown timers and the recording-time ticker in
     * startTimer.
     */
    private static final int TIMER_INTERVAL = 1000;

    /**
     * Set true when the split-screen add button asks for storage permission, so
     * onRequestPermissionsResult opens the file picker instead of just loading local files; reset
     * at once when the permission is already held.
     */
    private boolean isDialogFragment = false;

    private ProgressDialog mLoadingDialog;

    private ImageView mAnnotateImageView;

    private ImageView mSettings;

    /**
     * Holds the frame produced by a screenshot capture until saveScreenShot writes it; capture
     * callbacks on Wi‑Fi and USB both write it, so saveScreenShot always saves the latest one.
     */
    private Bitmap capturedImage = null;

    /**
     * Chooses which set of preferences the pen popup reads and writes: pen thickness and colour
     * when true, highlighter thickness, colour and opacity when false.
     */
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

    /**
     * Opacity applied to the drawing view in pen mode; the highlighter instead uses the saved
     * opacity, 102 by default.
     */
    int ALPHA = 255;

    private int SELECTED_COLOR;

    /**
     * Preference keys for the annotation settings, all stored in pref ("MyPref"), which also holds
     * image_format, recording_quality, recording_format and RECORD_VOLUME.
     */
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

    /**
     * Milliseconds left on the countdown, written on every tick so that a resume can start a new
     * timer from that point; for example 85000 resumes at 01:25.
     */
    int pauseTimerValue;

    /**
     * The recording-time ticker; startTimer removes any pending run of it before replacing it, so
     * only one clock runs.
     */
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

    /**
     * Stops the recording ticker when true: the runnable checks it before counting and re-posting.
     * Pause and stop set it true, start and resume set it false.
     */
    boolean isTimer = false;

    /**
     * Runtime permissions asked for recording below API 33; PERMISSIONS33 below replaces the
     * storage pair with the media-read permissions used from API 33 on.
     */
    String[] PERMISSIONS= {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    String[] PERMISSIONS33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * Elapsed recording seconds shown by the ticker; reset to 0 on stop but kept across pause, so
     * a resumed recording keeps counting from where it paused.
     */
    int TIMER = 0;

    /**
     * Created with the field initialiser on the thread that builds the activity; it only schedules
     * and cancels dismissDialogRunnable.
     */
    private final Handler mHandler = new Handler();

    private Handler mUiHandler;

    private ImageView mFocusScreenImageView;

    /**
     * Read by CameraListener callbacks before they touch the UI; cleared in onBackPressed and
     * onDestroy so late battery or disconnect events are ignored.
     */
    private boolean mIsActivityLive;

    private RecordStateReceiver mRecordStateReceiver;

    /**
     * Files ticked in the split-screen list but not yet applied; checkedFile keeps at most four
     * and no duplicates, and the done button turns it into the shown set.
     */
    private ArrayList<Object> mSplitScreenSelectedTemp;

    private Boolean annotateFlag = false;

    private Boolean freezeFlag = false;

    private Boolean screenShotFlag = false;

    private Boolean recordFlag = false;

    private Boolean snipFlag = false;

    private Boolean splitScreenFlag = false;

    private boolean mIsGrid = false;

    private boolean mIsContainThreeFiles = false;

    /**
     * Number of files applied by the last split-screen "done"; 0 means the camera fills the
     * screen, and rotation and resize code branch on it.
     */
    private int mSplitScreenCheckedFileCount = 0;

    /**
     * Shared debounce timestamp: rotate ignores taps within 2000 ms of the last accepted tap and
     * split screen within 1000 ms, so a tap on either tool also delays the other.
     */
    private long lastClickTime = 0L;

    private String mFilePath = null;

    ArrayList<String> mTabList = new ArrayList<String>();

    ArrayList<Object> mSplitScreenAdapterList;

    /**
     * Countdown length shown and started by default, two minutes; setTimerValues replaces both
     * values from the timer dialog.
     */
    private int timerMinutesValue = 2;

    private int timerSecondsValue = 0;

    private int focusValue = 0;

    /**
     * Device focus range used to map the 0–100 seek bar; the default 0..100 makes both conversions
     * return their input unchanged until a camera range is read.
     */
    private int[] rangeValues = new int[]{0, 100};

    /**
     * While true the USB-detach receiver does not leave the screen; startSettingMode sets it and
     * exitFullscreen clears it.
     */
    boolean isSettingMode = false;

    SoundPool soundPool=null;

    // Syncs the freeze button with the freeze state carried in the broadcast
    private BroadcastReceiver mBatetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra reads as false, so it shows the unfrozen icon.
            if (intent == null) {
                return;
            }
            // If Freeze is not in the toolbar, mFreezeImageView is null and the broadcast is
            // dropped entirely, freezeFlag included.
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
     * Receives the update-info broadcast that CameraListener builds from the camera's response; of
     * its extras only freeze_value is read here, the exposure, brightness and contrast values are
     * left to other receivers.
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

    /**
     * Time of the last accepted capture broadcast, in wall-clock milliseconds.
     */
    private long screenCaptureTime = 0L;

    // Takes a screenshot on request, at most once every 6 seconds
    private BroadcastReceiver mCaptureBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timestamp is taken before the capture runs, so rejected requests do not extend
            // the window; with a capture accepted at t, the next is taken only after t + 6000 ms.
            if (System.currentTimeMillis() - screenCaptureTime > 6000L) {
                screenCaptureTime = System.currentTimeMillis();
                Log.d(TAG, "Capture broadcast received ");
                runOnUiThread(() -> {
                    // The Wi‑Fi path also needs mCouldCapture, which it clears until the bitmap is
                    // saved, so a request arriving during a snapshot is skipped.
                    if (mCurrentlyConnectedWifiCamera != null && isStoragePermissionGranted() && mCouldCapture) {
                        mCouldCapture = false;
                        Rotation rotationDegree = mAVerVideoPlayer.getRotationDegree();
                        int viewWidth = mAVerVideoPlayer.getViewWidth();
                        int viewHeight = mAVerVideoPlayer.getViewHeight();
                        mAVerVideoPlayer.taskShotPic(bitmap -> mUiHandler.post(() -> {
                            // At 90 or 270 degrees the raw frame is stretched to the swapped view
                            // size: for a 1920×1080 view the frame becomes 1080 wide and 1920
                            // high, matching what the rotated player shows.
                            Bitmap scaledBitmap = rotationDegree.degree() % 180 == 90
                                    ? Bitmap.createScaledBitmap(bitmap, viewHeight, viewWidth, false) : bitmap;
                            capturedImage = captureScreenView(scaledBitmap);
                            saveScreenShot();
                            mCouldCapture = true;
                        }));
                    }
                    // The USB path reads the screenshot one second after asking for it, relying on
                    // captureScreenShot having filled it by then; it does not check mCouldCapture.
                    if (mCurrentlyConnectedUSBCamera != null && isStoragePermissionGranted()) {
                        mCurrentlyConnectedUSBCamera.captureScreenShot();
                        new Handler().postDelayed(() -> {
                            // The frame is turned by the view's own rotation so the saved picture
                            // matches the rotated preview on screen.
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
            // Any exception while posting is swallowed, so a detach during teardown is silent.
            try {
                runOnUiThread(() -> {
                    if (!isSettingMode) {
                        Toast.makeText(CameraScreenActivity.this, R.string.usb_camera_is_detached, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
            } catch (Exception e) {}
        }
    };

    /**
     * Order matters: mUiHandler and mCameraListener must exist before
     * getCurrentlyConnectedCameraObject hands the listener to the Wi‑Fi camera, the camera fields
     * must be set before getReferences picks the preview view, and setFocus needs the views
     * getReferences found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActivityLive = true;
        Log.e("#####################", "#####################1# Thread.currentThread().getId(): " + Thread.currentThread().getId());
        // Requests hardware acceleration for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mUiHandler = new Handler(Looper.getMainLooper());
        mCameraListener = new CameraListener();
        setContentView(R.layout.page_camera_screen);
        getCurrentlyConnectedCameraObject();
        getReferences();
        setFocus();
        hideOrDisplayTimer();
        timerLogic();

        mProgressDialogForCameraSettings = new ProgressDialog(this);
        mProgressDialogForCameraSettings.setMessage(getString(R.string.camera_settings_dislog_message));
        mProgressDialogForCameraSettings.setCancelable(false);

        mLastRotationDegree = -1;

        mCouldCapture = false;

        mReconnectDialog = new ProgressDialog(this);
        mReconnectDialog.setMessage(getString(R.string.reconnecting));
        mReconnectDialog.setCancelable(false);

        createSoundPool();


    }

    /**
     * Exactly one of mCurrentlyConnectedWifiCamera and mCurrentlyConnectedUSBCamera is set here,
     * and most of the class picks its camera branch by testing them for null; the application must
     * already hold a camera object.
     */
    private void getCurrentlyConnectedCameraObject() {
        mCurrentlyConnectedCamera = CoreApplication.getsInstance().getCameraObject();
        if(mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI){
            mCurrentlyConnectedWifiCamera = (WiFiCamera) mCurrentlyConnectedCamera.averCameraObj();
            // Routes the Wi‑Fi camera's disconnect, update-info and battery callbacks to this
            // activity's listener before battery polling starts.
            mCurrentlyConnectedWifiCamera.changeListener(mCameraListener);
            try {
                // A failure to start battery polling is only logged, so the screen runs without
                // battery updates.
                mCurrentlyConnectedWifiCamera.startSendingGetBatteryStsCmd(1000, 30*60*1000, mCameraListener);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIPAddress = mCurrentlyConnectedWifiCamera.ipAddress();
        } else if(mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB){
            mCurrentlyConnectedUSBCamera = (UsbCamera) mCurrentlyConnectedCamera.averCameraObj();
        }
    }



    /**
     * Measured height of the annotate popup, kept so showPenView can stack its own popup above it.
     */
    private int annotationViewHeight = 0;

    /**
     * Posted by showErrorDialog to leave the screen 8 seconds after the error appears; onStop
     * removes it.
     */
    Runnable dismissDialogRunnable = () -> {
      onBackPressed();
    };

    /**
     * Looks up every view, builds the toolbar from saved choices and sets the listeners that do
     * not depend on a toolbar item; it reads mCurrentlyConnectedCamera, so it must run after
     * getCurrentlyConnectedCameraObject.
     */
    private void getReferences() {

        mContext = this;
        splitscreen_popupWindow = new PopupWindow(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        splitScreenView = mInflater.inflate(R.layout.layout_splitscreen_option, null);
        mClearAnnotationsDialog = new Dialog(mContext);



        mCameraScreenPresenter = new CameraScreenPresenter(this, this);


        // Initializations
        mSplitScreenSelectedTemp = new ArrayList<>();
        mSplitScreenAdapterList = new ArrayList<>();
        mToolBarItems = new ArrayList<>();

        mAllFilesFromDefaultDriveList = new ArrayList<>();

        mLoadingDialog = new ProgressDialog(mContext);
        mLoadingDialog.setMessage("Loading data");
        mLoadingDialog.setCancelable(false);

        mCloseBtn = (ImageView) findViewById(R.id.btn_close);
        mSettings = (ImageView) findViewById(R.id.img_settings);
        mToolBarLayout = (LinearLayout) findViewById(R.id.layout_toolbar_item);
        mImgcollapse = (ImageView) findViewById(R.id.btn_collapse);
        mSelectedFilesLayout = (LinearLayout) findViewById(R.id.layout_selected_files);
        mFullScreenLayout = (LinearLayout) findViewById(R.id.layout_split_screen_img);

        pref = this.getApplicationContext().getSharedPreferences("MyPref", 0);


        // The drawing overlay lives inside the stub's layout, so the stub is inflated before
        // custom_draw_view can be found; a stub can be inflated only once.
        ViewStub stub = (ViewStub) findViewById(R.id.viewStub_overlay);
        stub.inflate();
        customDrawView = (CustomDrawView) findViewById(R.id.custom_draw_view);

        imgVideo = (ImageView) findViewById(R.id.img_camera_view);
        batteryLevel = (ImageView) findViewById(R.id.img_battery);

        parentFrameLayout = (FrameLayout) findViewById(R.id.layout_main_frame);

        // Record timer
        txtTimerView = (TextView) findViewById(R.id.txt_record_timer);
        btnStopRecordingTimer = (Button) findViewById(R.id.btn_stop_recording);
        linearLayoutTimerView = findViewById(R.id.layout_record_timer);

        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        btnCaptureCropImage = (Button) findViewById(R.id.btnCapture);

        // Placeholder picture for the crop view; disableSnipView puts it back after each snip.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_img1);
        mCropImageView.setImageBitmap(bitmap);
        mCropImageView.setShowCropOverlay(false);

        // Count down timer
        mBtnStartStop = (Button) findViewById(R.id.btn_timer_pause);
        mBtnPlayPause = (Button) findViewById(R.id.btn_timer_play);
        mTxtTimerCount = (TextView) findViewById(R.id.txt_count_down_timer);

        mBtnPlayPause.setOnClickListener(this);
        mTxtTimerCount.setOnClickListener(this);
        mBtnStartStop.setOnClickListener(this);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        mCameraRootLayout = (FrameLayout) findViewById(R.id.layout_camera_root_frame);
        mUsbZoomLayout = (ZoomLayout) findViewById(R.id.layout_usb_zoom_frame);


        myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.battery_low_blink);

        // Favourite files are loaded off the main thread; their list ends up in
        // mSplitScreenAdapterList, read when split screen opens.
        Thread LoadData = new Thread(this::getFavouriteData);
        LoadData.start();


        btnCaptureCropImage.setOnClickListener(view -> {

            // The button only works while the crop overlay is on, that is while snipping is
            // active.
            if (mCropImageView.isShowCropOverlay()) {
                if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
                    // WiFi Camera
                    mCouldCapture = false;

                    final Rotation snapshotRotation = mAVerVideoPlayer.getRotationDegree();
                    final int videoWidth = mAVerVideoPlayer.getViewWidth();
                    final int videoHeight = mAVerVideoPlayer.getViewHeight();

                    mAVerVideoPlayer.taskShotPic(bm -> {
                        mUiHandler.post(() -> {
                            Bitmap sbm = bm;
                            if (snapshotRotation.degree() % 180 == 90) {
                                Bitmap tbm = Bitmap.createScaledBitmap(bm, videoHeight, videoWidth, false);
                                sbm = tbm;
                            }

                            // The button is hidden while the layout is captured so it does not
                            // appear in the picture, then shown again.
                            btnCaptureCropImage.setVisibility(View.INVISIBLE);
                            mCapturedScreen = captureScreenView(sbm);
                            btnCaptureCropImage.setVisibility(View.VISIBLE);
                            cropImage();

                            mCouldCapture = true;
                        });
                    });
                } else if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
                    // USB Camera
                    mCurrentlyConnectedUSBCamera.captureScreenShot();
                    new Handler().postDelayed((Runnable) () -> {
                        if (mUSBView.getRotation() > 0) {
                            Bitmap rotatedBitmap = rotateBitmap(mCurrentlyConnectedUSBCamera.getScreenShot(), mUSBView.getRotation());
                            btnCaptureCropImage.setVisibility(View.INVISIBLE);
                            mCapturedScreen = captureScreenView(rotatedBitmap);
                            btnCaptureCropImage.setVisibility(View.VISIBLE);
                        } else {
                            btnCaptureCropImage.setVisibility(View.INVISIBLE);
                            mCapturedScreen = captureScreenView(mCurrentlyConnectedUSBCamera.getScreenShot());
                            btnCaptureCropImage.setVisibility(View.VISIBLE);
                        }
                        cropImage();
                    }, 1000);
                }
            }
        });

        // The timer bar holding this button appears only through startTimer, which runs after
        // showRecordOptions has built recordOptions_popupWindow.
        btnStopRecordingTimer.setOnClickListener(view -> {
            recordOptions_popupWindow.dismiss();
            stopRecording();
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Canonical tool order; selectionDone sorts the user's choice by the index in this list.
        mTabList = new ArrayList<>();
        mTabList.add("Freeze");
        mTabList.add("Annotate");
        mTabList.add("Screenshot");
        mTabList.add("Record");
        mTabList.add("Snipping");
        mTabList.add("Focus");
        mTabList.add("Splitscreen");
        mTabList.add("Rotate");

        // Null means nothing was saved yet, so every tool is shown and the full list is saved.
        ArrayList<String> arrayListTemp = CameraScreenSharedPref.instance(mContext).getToolBarSelectedItems();

        if (arrayListTemp != null) {
            mToolBarLayout.removeAllViews();
            addTabs(arrayListTemp);
        } else {
            addTabs(mTabList);
            CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(mTabList);
        }


        mImgcollapse.setOnClickListener(new View.OnClickListener() {
            // Each listener instance keeps its own flag, starting true for an expanded toolbar.
            Boolean flag = true;

            @Override
            public void onClick(View v) {
                if (flag) {
                    //collapse your view
                    mToolBarLayout.setVisibility(View.GONE);
                    mImgcollapse.setImageResource(R.drawable.ic_white_minimize);
                    flag = false;
                } else {
                    mToolBarLayout.setVisibility(View.VISIBLE);
                    mImgcollapse.setImageResource(R.drawable.ic_white_maximize);

                    flag = true;
                }
            }
        });

        mCloseBtn.setOnClickListener(view -> {
            onBackPressed();
        });
        // Launch fragment dialog display to change the settings

        manager = getSupportFragmentManager();

        // Removes a dialog the fragment manager restored under this tag, so a leftover settings or
        // picker dialog is not shown over a fresh screen.
        Fragment frag = manager.findFragmentByTag("fragment_dialog_display");
        if (frag != null) {
            manager.beginTransaction().remove(frag).commit();
        }

        mSettings.setOnClickListener(view -> {
            // Disabled until dismissCameraSettingLoader re-enables it, so a second tap cannot open
            // a second settings dialog.
            mSettings.setEnabled(false);
            SettingsDialogFragment dialogDisplay = new SettingsDialogFragment();
            if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
                dialogDisplay.setData(mCurrentlyConnectedWifiCamera, this, this, this);
            } else {
                dialogDisplay.setData(mCurrentlyConnectedUSBCamera, this, this, this);
            }
            dialogDisplay.setCancelable(true);
            dialogDisplay.show(manager, "fragment_dialog_display");
        });

        // Checking for current connected camera, either it is WiFi or USB and showing corresponding video feed
        if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
            // WiFi Camera
            findViewById(R.id.usb_camera_view).setVisibility(View.GONE);
            mAVerVideoPlayer = (AVerVideoPlayer) findViewById(R.id.aver_video_player);
        } else if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
            // USB Camera
            findViewById(R.id.aver_video_player).setVisibility(View.GONE);
            mUSBView = findViewById(R.id.usb_camera_view);
            mUVCCameraView = (CameraViewInterface) mUSBView;

            // Camera video feed is set according to the aspect ratio of the camera
            // For F70W camera
            if (mCurrentlyConnectedUSBCamera.getCameraModel().equals(CameraModel.F70W)) {
                mUVCCameraView.setAspectRatio(1.77777779f);
            }
            // For U70 plus camera
            else if (mCurrentlyConnectedUSBCamera.getCameraModel().equals(CameraModel.U70_PLUS)) {
                mUVCCameraView.setAspectRatio(1.77777779f);
            }
            // For U50 camera
            else if (mCurrentlyConnectedUSBCamera.getCameraModel().equals(CameraModel.U50)) {
                mUVCCameraView.setAspectRatio(1.77777779f);
            }
        }

    }

    /**
     * Starts the stream 500 ms later on the main thread and allows captures from then on; the type
     * check guards against a change of camera in between.
     */
    private void startWiFiPreview() {
        mUiHandler.postDelayed(() -> {
            if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
                startStreamingPlayer();
                mCouldCapture = true;
            }
        }, 500);
    }

    /**
     * Opens the camera, then after USB_PREVIEW_DELAY starts the preview on the view's surface
     * texture, asks for fresh camera info and posts a resolution check; mCouldCapture turns true
     * as soon as that check is posted.
     */
    private void startUsbPreview() {
        mCameraHandler.open(mCurrentlyConnectedUSBCamera.getUsbControlBlock());
        mUiHandler.postDelayed(() -> {
            SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
            mCameraHandler.startPreview(new Surface(st));
            mCurrentlyConnectedUSBCamera.triggerUpdateInfoCommand();
            mUiHandler.post(() -> {
                // Check the USB resolution first
                CameraSettingsInfo cameraSettingsInfo = CoreApplication.getsInstance().getCameraSettingsInfo();
                try {
                    cameraSettingsInfo.updateInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LinkedHashSet resolutionList = mCurrentlyConnectedUSBCamera.getCameraResolutionList();
                String currentResolution = mCurrentlyConnectedUSBCamera.getResolution();
                Log.e(TAG, "Resolution = (1-1) " + currentResolution);
                String correctedResolution = cameraSettingsInfo.correctUsbResolutionString(currentResolution);
                Log.e(TAG, "Resolution = (1-2) " + correctedResolution);
                Log.e(TAG, "Resolution = (2) " + resolutionList);
                Log.e(TAG, "Resolution = (3) " + mCurrentlyConnectedUSBCamera.getResolution());
                // When the stored resolution is not one the settings info accepts, the preview is
                // restarted at the corrected one, which is then saved for the model and on the
                // camera object.
                if (!currentResolution.equals(correctedResolution)) {
                    Log.e(TAG, "Resolution = (5) " + correctedResolution);
                    restartUsbPlayer(correctedResolution);
                    // Here, we must save the resolution in shared preferences and set it thereafter
                    CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), correctedResolution);
                    mCurrentlyConnectedUSBCamera.setResolution(correctedResolution);
                }
            });
            mCouldCapture = true;
        }, USB_PREVIEW_DELAY);
    }

    /**
     * Restarts the USB preview with the existing handler; it does nothing when the handler is
     * already released.
     */
    private void resetUSBCamera() {
        if (mCameraHandler != null) {
            mCameraHandler.stopPreview();
            mCameraHandler.close();
            startUsbPreview();
        }
    }

    /**
     * Lists the default media folder and adds one model per file; images get a 400×400 thumbnail,
     * other files a null bitmap. The list is sent to the picker only when it is not empty and a
     * picker callback is set.
     */
    private void getLocalFilesData() {
        File[] files = AppPath.defaultMediaFolder().listFiles();
        Bitmap bitmapFile = null;

        for (File file : files) {
            if (file.isFile()) {
                bitmapFile = null;
                String getFileType = FileUtils.checkFileMimeType(file.getAbsolutePath());

                if ((getFileType != null) && getFileType.equals("image")) {
                    bitmapFile = BitmapFactory.decodeFile(file.getPath());
                    bitmapFile = ThumbnailUtils.extractThumbnail(bitmapFile, 400, 400);

                }

                mAllFilesFromDefaultDriveList.add(new LocalDriveFileModel(file.getName(), bitmapFile, file.getPath(), true, null, null, getFileType, file.getParent()));
            }
        }
        if (mAllFilesFromDefaultDriveList.size() > 0) {
            if (mSelectFilesCallback != null)
                mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, null, null);
        }
    }

    /**
     * Returns true when the read permissions for this API level are already held; otherwise it
     * starts the request and returns false, and the answer arrives in onRequestPermissionsResult
     * under REQUEST_PERMISSION. Below API 23 it always returns true.
     */
    private boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (Permissions.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO))
                return true;
            else {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, REQUEST_PERMISSION);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Permissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                return true;
            else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Runs on the worker thread started in getReferences; the default drive decides the source,
     * and a missing setting counts as local.
     */
    private void getFavouriteData() {

        String defaultDrive = SignInSharedPref.instance(mContext).getDefaultDrive();
        if (defaultDrive == null)
            defaultDrive = "localLogin";

        switch (defaultDrive) {
            case "gmailLogin":
                if (!NetworkHelper.isNetworkAvailable(getApplicationContext()))
                    NetworkAlert.showNoInternetAlert(CameraScreenActivity.this);
                else {
                    if (SignInSharedPref.instance(this).getGDriveLibrarySignedIn() != null && SignInSharedPref.instance(this).isGDriveSignedIn()) {

                        GsuiteLogin signInClient = new GsuiteLogin(this.getApplicationContext());
                        signInClient.checkSignedIn(SignInSharedPref.instance(this).getGDriveLibrarySignedIn().getEmail());

                        // The favourite fetch runs on a timer thread two seconds after the sign-in
                        // check; its result comes back through showFavoriteFromGDrive.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                mCameraScreenPresenter.getFavoriteFromGdrive();
                            }
                        };
                        timer.schedule(task, 2000);


                    } else {
                        // Not signed in to Google Drive yet, so the sign-in flow is started
                        // instead; its answer arrives in onActivityResult under RC_SIGN_IN.
                        GsuiteLogin sLogin = new GsuiteLogin(this);
                        sLogin.setGsuiteClient();
                        sLogin.showSignInOptionWithGmail();
                    }
                }
                break;
            // A default drive value other than these three falls through the switch and loads
            // nothing.
            case "microsoftLogin":
                getLocalFavoriteDataFromDB("microsoftLogin");
                break;
            case "localLogin":
                getLocalFavoriteDataFromDB("localLogin");
                break;
        }
    }


    /**
     * A long press on the preview asks the camera to autofocus; returning false leaves the long
     * click unconsumed.
     */
    private void setFocus() {
        if (mCurrentlyConnectedUSBCamera != null) {
            if (mUsbZoomLayout != null) {
                mUsbZoomLayout.setOnLongClickListener(v -> {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                    return false;
                });
            }
        } else if (mCurrentlyConnectedWifiCamera != null) {
            mAVerVideoPlayer.setOnLongClickDelegate(v -> {
                try {
                    mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                } catch (IOException ignore) {
                }
                return false;
            });
        }
    }

    /**
     * Shows the countdown only when the timer setting is on, and then shows the stored minutes and
     * seconds.
     */
    private void hideOrDisplayTimer() {
        LinearLayout timerLayout = findViewById(R.id.layout_count_down_timer);
        if (CameraSettingSharedPref.instance().getTimerState()) {
            timerLayout.setVisibility(View.VISIBLE);
            setTimerValues(timerMinutesValue, timerSecondsValue);
        } else {
            timerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method will handle overall timer logic
     */
    private void timerLogic() {
        // Pause stays disabled until the timer is started with the start/stop button.
        mBtnPlayPause.setEnabled(false);

        //Click event for Play or Pause button
        mBtnPlayPause.setOnClickListener(view -> {

            // If the timer has run out, the value shows 00:00, hence the button is disabled and return
            if (mTxtTimerCount.getText().equals("00:00")) {
                mBtnPlayPause.setEnabled(false);
                return;
            }

            // If the buttons are enabled(i.e., timer value is not 00:00),onclick must have
            //following logic to change the button UI according to the selected state
            if (!view.isSelected()) {
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_play));
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                view.setSelected(true);
            } else {
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));
                mCountDownTimer = new CountDownFromPause(this, pauseTimerValue, TIMER_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Converts milliseconds left to mm:ss; 85000 gives 85000/1000/60 = 1 and
                        // 85000/1000%60 = 25, shown as 01:25.
                        mTxtTimerCount.setText(String.format("%02d:%02d", millisUntilFinished / 1000 / 60,
                                millisUntilFinished / 1000 % 60));
                        pauseTimerValue = (int) millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mTxtTimerCount.setText("00:00");
                        mBtnPlayPause.setEnabled(false);
                    }
                };
                mCountDownTimer.start();
                view.setSelected(false);
            }
        });

        mBtnStartStop.setOnClickListener(view -> {
            // Not selected means stopped: a tap starts a full countdown from timerMinutesValue and
            // timerSecondsValue as converted by TimerUtils, and enables pause unless the display
            // shows 00:00.
            if (!view.isSelected()) {
                //If Timer is set, Play button is enabled
                if (!mTxtTimerCount.getText().equals("00:00")) {
                    mBtnPlayPause.setEnabled(true);
                }
                view.setSelected(true);
                mBtnPlayPause.setSelected(false);
                mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_stop));

                //Just to highlight whether timer is start or stop
                mBtnStartStop.setTag("TimerStarted");
                mCountDownTimer = new CountDownFromSetTime(this, TimerUtils.convertTime(timerMinutesValue,
                        timerSecondsValue), TIMER_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mTxtTimerCount.setText(String.format("%02d:%02d", millisUntilFinished / 1000 / 60,
                                millisUntilFinished / 1000 % 60));
                        pauseTimerValue = (int) millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        //Time out
                        super.onFinish();
                        // When time runs out, both buttons go back to their idle icons and pause
                        // is disabled, but the start/stop button stays selected, so its next tap
                        // takes the stop branch.
                        mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_record));
                        mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));
                        mTxtTimerCount.setText("00:00");

                        mBtnPlayPause.setEnabled(false);
                        mBtnPlayPause.setSelected(false);
                    }
                };
                mCountDownTimer.start();
            } else {
                //Buttons are disabled
                mBtnPlayPause.setEnabled(false);
                view.setSelected(false);
                mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_record));
                //Just to highlight whether timer is start or stop
                mBtnStartStop.setTag("TimerStopped");
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));

                //If CountDownTimer object is not null then we cancel it
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

                //After cancellation of timer show the initial time set by the user in the UI
                //For e.g., if user set timer as 2:10 then onclick timer after it ended, we should shows 2:10 in the UI
                ((TextView) findViewById(R.id.txt_count_down_timer)).setText(String.format("%02d:%02d",
                        timerMinutesValue, timerSecondsValue));
            }
        });
    }

    /**
     * This method prepares view for manual focus
     */
    private void showManuallyFocusOption() {
        disableOptions(mFocusScreenImageView);
        mFocusScreenImageView.setImageResource(R.drawable.ic_green_focus);

        Rect bounds2 = new Rect();
        mFocusScreenImageView.getGlobalVisibleRect(bounds2);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View customView = layoutInflater.inflate(R.layout.layout_auto_focus, null);
        Switch mFocusSetting = (Switch) customView.findViewById(R.id.switch_focus_mode);
        manualFocusSeekBar = (SeekBar) customView.findViewById(R.id.focus_change_manual_seekbar);

        popupWindowFocus = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindowFocus.setContentView(customView);

        popupWindowFocus.setTouchable(true);
        popupWindowFocus.setOutsideTouchable(false);
        popupWindowFocus.setFocusable(false);
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //giving a offset to show focus option above the tool bar
        int yOffset = bounds2.top - customView.getMeasuredHeight() - 20;
        popupWindowFocus.showAtLocation(mFocusScreenImageView, Gravity.TOP | Gravity.LEFT, 0, yOffset);

        // The seek bar is usable only while the auto-focus switch is off; the switch starts in the
        // state set by the layout.
        if (!mFocusSetting.isChecked()) {
            manualFocusSeekBar.setEnabled(true);
        } else {
            manualFocusSeekBar.setEnabled(false);
        }

        // Switching auto-focus on disables the seek bar and sends one autofocus command to
        // whichever camera is connected.
        mFocusSetting.setOnCheckedChangeListener((button, isChecked) -> {
            if (!isChecked) {
                manualFocusSeekBar.setEnabled(true);
            } else {
                manualFocusSeekBar.setEnabled(false);
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                    } catch (IOException ie) {
                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                }
            }
        });

        manualFocusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Focus is sent once when the thumb is released; the Wi‑Fi command runs on a new
            // thread and any IOException is dropped. With range 0..1023, progress 50 sends
            // (int)(0.5 × 1023) + 0 = 511.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "Focus changes = " + seekBar.getProgress());

                if (mCurrentlyConnectedWifiCamera != null) {
                    int progress = seekBar.getProgress();
                    new Thread(() -> {
                        try {
                            mCurrentlyConnectedWifiCamera.sendSetFocusPosCmd(
                                    convertValueToRange(progress, rangeValues));
                        } catch (IOException e) {

                        }
                    }).start();
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    // 2 selects the manual focus position command
                    mCurrentlyConnectedUSBCamera.setFocusCommand((byte) 2,
                            convertValueToRange(seekBar.getProgress(), rangeValues));
                }
            }
        });
    }

    /**
     * Maps a device focus value back to 0–100 with the current range; 511 in 0..1023 gives
     * (int)(51100 / 1023) = 49, so a round trip can lose one step.
     */
    private void setFocusSeekbarValue(int value) {
        if (manualFocusSeekBar != null) {
            manualFocusSeekBar.setProgress(convertValueToAbsRange(value, rangeValues));
        }
    }

    /**
     * Called from the focus toggle, disableOptions, selectionDone and onBackPressed; safe before
     * the popup or icon exists.
     */
    public void disableManuallyFocusOption() {
        if (popupWindowFocus != null) {
            popupWindowFocus.dismiss();
        }

        if (mFocusScreenImageView != null) {
            mFocusScreenImageView.setSelected(false);
            mFocusScreenImageView.setImageResource(R.drawable.ic_white_focus);
        }
    }

    /**
     * This method will add the dynamic imageview items into LinearLayout from menu
     */
    private void addTabs(ArrayList<String> tabItems) {
        for (String item : tabItems) {
            switch (item) {
                case "Freeze":
                    applyFreeze(item);
                    break;
                case "Annotate":
                    applyAnnotate(item);
                    break;
                case "Screenshot":
                    applyScreenShot(item);
                    break;
                case "Record":
                    applyRecord(item);
                    break;
                case "Snipping":
                    applySnipping(item);
                    break;
                case "Focus":
                    applyFocus();
                    break;
                case "Splitscreen":
                    applySplitScreen(item);
                    break;
                case "Rotate":
                    applyRotate();
                    break;
            }
        }
    }

    /**
     * Rotates the preview by 90 degrees per tap; taps within two seconds of the last accepted
     * rotate or split-screen tap are ignored.
     */
    private void applyRotate() {
        mRotateScreenImageView = createImageView(R.drawable.ic_white_rotate);
        mRotateScreenImageView.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            mRotateScreenImageView.setImageResource(R.drawable.ic_green_rotate);
            if (mCurrentlyConnectedUSBCamera != null) {
                float rotationDegrees = mUSBView.getRotation();
                Log.e(TAG, "ooooooooooooooo [applyRotate] [0] mUSBView.getRotation() :"+ mUSBView.getRotation());
                // USB rotation wraps modulo 360, so 270 becomes 0 on the next tap.
                mUSBView.setRotation((rotationDegrees + 90) % 360);
                Log.e(TAG, "ooooooooooooooo [applyRotate] [0-2] mUSBView.getRotation() :"+ mUSBView.getRotation());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [1] getWindow().getDecorView().getWidth() :"+
                        getWindow().getDecorView().getWidth()+", getWindow().getDecorView().getHeight(): "+getWindow().getDecorView().getHeight());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [2-0] mUsbZoomLayout.getWidth() :"+
                        mUsbZoomLayout.getWidth()+", mUsbZoomLayout.getHeight(): "+mUsbZoomLayout.getHeight());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [2-1] mCameraRootLayout.getWidth() :"+
                        mCameraRootLayout.getWidth()+", mCameraRootLayout.getHeight(): "+mCameraRootLayout.getHeight());
                // Without split-screen files the overlay is turned with the preview and the USB
                // preview is resized and restarted for the new orientation.
                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [4] customDrawView.getWidth() :"+
                            customDrawView.getWidth()+", customDrawView.getHeight(): "+customDrawView.getHeight());
                    setCustomDrawViewRotationThenScale(mUSBView.getRotation(),
                            mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [5] customDrawView.getWidth() :"+
                            customDrawView.getWidth()+", customDrawView.getHeight(): "+customDrawView.getHeight());
                }
                Log.e(TAG, "ooooooooooooooo [applyRotate] [6-0] mSplitScreenCheckedFileCount :" + mSplitScreenCheckedFileCount);
                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [6-1] mSplitScreenSelectedTemp.size() :" + mSplitScreenSelectedTemp.size());
                    updateVideoViewSize(true, mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                }

                Log.e(TAG, "ooooooooooooooo [applyRotate] [7] mSplitScreenSelectedTemp.size() :" + mSplitScreenSelectedTemp.size());
                if (mSplitScreenCheckedFileCount > 0) {
                    // With split-screen files the width is scaled by the share of window height
                    // the camera cell uses, unless in grid mode; a 540 px high cell in a 1080 px
                    // window gives 0.5, so a 960 px wide cell becomes 480.
                    float rescale = (float)mCameraRootLayout.getHeight() / (float)getWindow().getDecorView().getHeight();
                    float newW = mIsGrid ? mCameraRootLayout.getWidth() : rescale * mCameraRootLayout.getWidth();
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [7-0] newW :" + newW+", mUsbZoomLayout.getHeight(): "+mUsbZoomLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [7-1] newW :" + newW+", mCameraRootLayout.getHeight(): "+mCameraRootLayout.getHeight());
                    updateVideoViewSize(true, (int)newW, mCameraRootLayout.getHeight());
                }
            } else if (mCurrentlyConnectedWifiCamera != null) {

                // The Wi‑Fi player cycles 0 → 90 → 180 → 270 → 0 and rotates itself; only the
                // overlay is adjusted here.
                Rotation currentDegree = mAVerVideoPlayer.getRotationDegree();
                Rotation nextDegree = Rotation.DEGREE_0;
                switch (currentDegree) {
                    case DEGREE_0:
                        nextDegree = Rotation.DEGREE_90;
                        break;
                    case DEGREE_90:
                        nextDegree = Rotation.DEGREE_180;
                        break;
                    case DEGREE_180:
                        nextDegree = Rotation.DEGREE_270;
                        break;
                    case DEGREE_270:
                        nextDegree = Rotation.DEGREE_0;
                        break;
                }
                mAVerVideoPlayer.rotateTo(nextDegree);

                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [8] customDrawView.getWidth() :" + customDrawView.getWidth() + ", customDrawView.getHeight(): " + customDrawView.getHeight());
                    setCustomDrawViewRotationThenScale(nextDegree.degree(), mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [9] customDrawView.getWidth() :" + customDrawView.getWidth() + ", customDrawView.getHeight(): " + customDrawView.getHeight());
                }
            }
            mRotateScreenImageView.setImageResource(R.drawable.ic_white_rotate);
        });
    }

    /**
     * Turning focus on closes other tools, shows the focus popup and sets the seek bar from the
     * camera's current focus.
     */
    private void applyFocus() {
        mFocusScreenImageView = createImageView(R.drawable.ic_white_focus);

        mFocusScreenImageView.setOnClickListener(view -> {
            if (!mFocusScreenImageView.isSelected()) {
                mFocusScreenImageView.setImageResource(R.drawable.ic_green_focus);
                mFocusScreenImageView.setSelected(true);
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        // For Wi‑Fi this sends autofocus, reads the range and position, and sends
                        // autofocus again; an IOException at any step stops the sequence before
                        // the popup is shown.
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                        IntRange focusRange = mCurrentlyConnectedWifiCamera.sendGetFocusRangeCmd();
                        rangeValues = new int[]{focusRange.min(), focusRange.max()};
                        focusValue = mCurrentlyConnectedWifiCamera.sendGetFocusPosCmd();
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                        showManuallyFocusOption();
                        setFocusSeekbarValue(focusValue);
                    } catch (IOException e) {

                    }

                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                    // For USB the popup is built first, then range and position are read so
                    // setFocusSeekbarValue uses the camera's range.
                    showManuallyFocusOption();
                    this.rangeValues = mCurrentlyConnectedUSBCamera.getManualFocusRange();
                    this.focusValue = mCurrentlyConnectedUSBCamera.getFocusPosition();
                    setFocusSeekbarValue(focusValue);
                }
                view.setSelected(true);
                mFocusScreenImageView.setSelected(true);
            } else {
                mFocusScreenImageView.setImageResource(R.drawable.ic_white_focus);
                mFocusScreenImageView.setSelected(false);
                disableManuallyFocusOption();
            }
        });
    }

    /**
     * Builds a toolbar label with a close icon above its text, weighted like the icons, and
     * appends it to the toolbar.
     */
    private TextView createTextView(String text) {
        TextView mTextView = new TextView(mContext);
        LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iParam.weight = 1;
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setText(text);
        mTextView.setPadding(0, 2, 0, 2);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
        mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                mContext.getDrawable(R.drawable.ic_close_black_24dp), null, null);
        mTextView.setLayoutParams(iParam);
        mToolBarLayout.addView(mTextView);
        mToolBarLayout.requestLayout();
        return mTextView;
    }

    /**
     * Toggles freeze on the camera and keeps freezeFlag in step; the icon's initial state comes
     * from freezeFlag, which selectionDone copies before rebuilding the toolbar so freeze survives
     * a rebuild.
     */
    private void applyFreeze(String item) {

        mFreezeImageView = createImageView(R.drawable.ic_white_freeze);

        mFreezeImageView.setOnClickListener(view -> {
            if (!mFreezeImageView.isSelected()) {
                mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
                freezeFlag = true;
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendSetFreezeCmd(true);
                    } catch (IOException e) {

                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    // USB freeze is set with 1 and cleared with 0.
                    mCurrentlyConnectedUSBCamera.setFreeze(1);
                }
                mFreezeImageView.setSelected(true);
                Log.i("msg", "Freeze clicked");

            } else {
                mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendSetFreezeCmd(false);
                    } catch (IOException e) {

                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setFreeze(0);
                }
                freezeFlag = false;
                mFreezeImageView.setSelected(false);
                Log.i("msg", "Freeze unclicked");
            }
        });
        mFreezeImageView.setSelected(freezeFlag);
        if (freezeFlag) {
            mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
        } else {
            mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
        }
    }

    private void applyAnnotate(String item) {
        mAnnotateImageView = createImageView(R.drawable.ic_white_annotate);

        // Selecting turns drawing on and opens the annotate popup; deselecting stops drawing and
        // closes the popup, but the drawn paths stay on the overlay.
        mAnnotateImageView.setOnClickListener(view -> {
            if (!view.isSelected()) {
                enableAnnotate();
                showAnnotateOptions();
                mAnnotateImageView.setImageResource(R.drawable.ic_green_annotate);
                view.setSelected(true);
                mAnnotateImageView.setSelected(true);
                isLongClick = true;
                Log.i("msg", "Annotate Long press clicked");
            } else {
                disableAnnotate();
                // annotate_options is null until the popup has been shown once, which the catch
                // covers.
                try {
                    annotate_options.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disableAnnotateView(mAnnotateImageView);
            }
        });
    }

    /**
     * Every tool icon gets weight 1 and 20 px margins and is appended, so toolbar order is the
     * order of the calls.
     */
    private ImageView createImageView(int drawable) {
        ImageView mImageView = new ImageView(mContext);
        LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iParam.weight = 1;
        iParam.setMargins(20, 20, 20, 20);
        mImageView.setImageResource(drawable);
        mImageView.setBackground(getDrawable(R.drawable.background_toolbar_item));
        mImageView.setLayoutParams(iParam);
        mToolBarLayout.addView(mImageView);
        mToolBarLayout.requestLayout();
        return mImageView;
    }

    private void applyScreenShot(String orientation) {
        mScreenshotImageView = createImageView(R.drawable.ic_white_screenshot);
        mScreenshotImageView.setOnClickListener(v -> {
            // A capture needs the icon to be unselected, storage permission and mCouldCapture; the
            // icon then stays selected until saveScreenShot's dialog resets it, which blocks a
            // second capture meanwhile.
            if (!v.isSelected() && isStoragePermissionGranted() && mCouldCapture) {
                v.setSelected(true);
                disableOptions(mScreenshotImageView);
                mScreenshotImageView.setImageResource(R.drawable.ic_green_capture);
                screenShotFlag = true;

                if (mCurrentlyConnectedWifiCamera != null) {
                    mCouldCapture = false;
                    Rotation rotation = mAVerVideoPlayer.getRotationDegree();
                    int width = mAVerVideoPlayer.getViewWidth();
                    int height = mAVerVideoPlayer.getViewHeight();
                    mAVerVideoPlayer.taskShotPic(bitmap1 -> mUiHandler.post(() -> {
                        capturedImage = bitmap1;
                        // At 90 or 270 degrees the frame is stretched to the swapped view size
                        // before the layout is captured, as in the capture broadcast.
                        if (rotation.degree() % 180 == 90) {
                            capturedImage = Bitmap.createScaledBitmap(capturedImage, height, width, false);
                        }
                        capturedImage = captureScreenView(capturedImage);
                        saveScreenShot();
                        mCouldCapture = true;
                    }));
                }
                if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.captureScreenShot();
                    new Handler().postDelayed(() -> {
                        if (mUSBView.getRotation() > 0) {
                            capturedImage = captureScreenView((rotateBitmap(mCurrentlyConnectedUSBCamera.getScreenShot(), mUSBView.getRotation())));
                        } else {
                            capturedImage = captureScreenView(mCurrentlyConnectedUSBCamera.getScreenShot());
                        }
                        saveScreenShot();
                    }, 1000);
                }

            }
        });
    }

    /**
     * Shows the "screenshot saved" dialog only if the file was written, closes it after two
     * seconds and then resets the screenshot icon.
     */
    private void saveScreenShot() {
        if (saveImageToGallery(capturedImage)) {
            final Dialog dialog = new Dialog(mContext);

            dialog.setContentView(R.layout.layout_screenshot_saved);

            TextView dialogTitle = dialog.findViewById(R.id.title_dialog);
            dialogTitle.setText(getString(R.string.screenshot_saved));
            TextView dialogDescription = dialog.findViewById(R.id.description_dialog);
            dialogDescription.setText(String.format(getString(R.string.new_screenshot_saved_msg), AppPath
                    .imageFolderRelativePath()));

            dialog.show();
            new Handler().postDelayed(() -> {
                dialog.dismiss();
                disableScreenshotView(mScreenshotImageView);
            }, 2000);
        }
    }

    private void applyRecord(String orientation) {
        mRecordImageView = createImageView(R.drawable.ic_white_record);
        mRecordImageView.setOnClickListener(v -> {
            // API 33 and later need the media permissions in PERMISSIONS33; older versions need
            // PERMISSIONS. Without them the tap only requests them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!Permissions.hasPermissions(this, PERMISSIONS33)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS33, REQUEST_PERMISSION_KEY);
                } else {
                    if (!v.isSelected()) {
                        disableOptions(mRecordImageView);
                        showRecordOptions();
                        mRecordImageView.setImageResource(R.drawable.ic_green_record);
                        mRecordImageView.setSelected(true);
                        recordFlag = true;
                    } else {
                        disableRecording(mRecordImageView);
                    }
                }
            } else {
                if (!Permissions.hasPermissions(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_KEY);
                } else {
                    if (!v.isSelected()) {
                        disableOptions(mRecordImageView);
                        showRecordOptions();
                        mRecordImageView.setImageResource(R.drawable.ic_green_record);
                        mRecordImageView.setSelected(true);
                        recordFlag = true;
                    } else {
                        disableRecording(mRecordImageView);
                    }
                }

            }
        });

        // When the toolbar is rebuilt while recording options were open, the popup is shown again
        // and the icon stays green.
        if (recordFlag) {
            showRecordOptions();
            mRecordImageView.setImageResource(R.drawable.ic_green_record);
            mRecordImageView.setSelected(true);
        } else {
            disableRecording(mRecordImageView);
        }
    }

    private void applySnipping(String orientation) {
        mSnippingImageView = createImageView(R.drawable.ic_white_snipping);
        mSnippingImageView.setOnClickListener(v -> {
            // Any tap while the tool is selected, or while mCouldCapture is false, takes the else
            // branch and closes snipping.
            if (!v.isSelected() && mCouldCapture) {
                Log.i("msg", "snniping clicked");
                if (isStoragePermissionGranted()) {
                    disableOptions(mSnippingImageView);
                    mSnippingImageView.setImageResource(R.drawable.ic_green_snipping);
                    v.setSelected(true);
                    CropImage.activity().start(this);
                    // Fresh options are created for each snip; cropImage reads them when the
                    // capture button is pressed.
                    mOptions = new CropImageOptions();
                    mCropImageView.setShowCropOverlay(true);
                    btnCaptureCropImage.setVisibility(View.VISIBLE);
                }
            } else {
                Log.i("msg", "snipping unclicked");
                disableSnipView(mSnippingImageView);
            }

        });
    }

    private void applySplitScreen(String orientation) {
        mSplitScreenImageView = createImageView(R.drawable.ic_white_splitscreen);
        splitscreen_popupWindow.setContentView(splitScreenView);
        splitscreen_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        splitscreen_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        splitscreen_popupWindow.setFocusable(false);
        splitscreen_popupWindow.setTouchable(true);
        splitscreen_popupWindow.setOutsideTouchable(false);

        mSplitScreenImageView.setOnClickListener(v -> {
            // Toolbar and collapse button are hidden before the debounce check, so even an ignored
            // tap hides them; the popup's cancel button shows them again.
            mToolBarLayout.setVisibility(View.GONE);
            mImgcollapse.setVisibility(View.GONE);
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (!v.isSelected()) {
                Log.i("msg", "Splitscreen clicked");
                isSplitViewEnabled = true;
                mSplitScreenImageView.setImageResource(R.drawable.ic_green_splitscreen);
                splitScreenFlag = true;
                v.setSelected(true);
                try {
                    // The popup is shown only if not already showing, and the list adapter is
                    // rebuilt each time it opens.
                    if (mContext != null && !splitscreen_popupWindow.isShowing()) {
                        splitscreen_popupWindow.showAtLocation(mSplitScreenImageView, Gravity.BOTTOM, 0, 0);
                        setSplitScreenData();
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "onClick: ");
                }
                mSplitScreenImageView.setEnabled(true);
                setSplitScreenListener(splitScreenView);
            } else {
                Log.i("msg", "splitscreen unclicked");
                disableSplitScreenView(mSplitScreenImageView);
            }

        });

    }


    /**
     * Runs the database query on a new thread and replaces mSplitScreenAdapterList with image
     * favourites of the local drive for the signed-in email, or for the fixed guest address when
     * nobody is signed in.
     */
    private void getLocalFavoriteDataFromDB(String driveType) {
        ArrayList<Object> mFavoriteList = new ArrayList<>();
        new Thread(() -> {
            if (driveType.equals("localLogin") || driveType.equals("microsoftLogin")) {
                SignInSharedPref signInSharedPref = SignInSharedPref.instance(mContext);
                UserCredentials userData = signInSharedPref.getCurrentlySignedInCredentials();
                String emailID = "";
                if (userData != null) {
                    emailID = userData.getEmail();
                } else {
                    emailID = "guestuser@default.com";
                }
                AVerDatabase database = AVerDatabase.instance(mContext);
                List<FileData> fileDataList = database.fileDataDao().getFavoriteFilesBasedOnDriveTypeAndEmailID("local_drive", true, emailID);
                for (FileData fileData : fileDataList) {
                    // Only entries whose stored MIME type starts with "image" are kept; one that
                    // throws while being built is logged and skipped.
                    if (fileData.mimeType() != null && fileData.mimeType().startsWith("image")) {
                        try {
                            String fileMimeType = FileUtils.checkFileMimeType(fileData.localStorageURL());
                            mFavoriteList.add(new LocalDriveFileModel(fileData.fileName(), null, fileData.localStorageURL(),
                                    true, fileData.modifiedDateAndTime(), fileData.localStorageURL(), fileMimeType, fileData.parentID()));

                        } catch (Exception e) {
                            Log.i(TAG, "" + e.getMessage());
                        }
                    }
                }
                // The previous list is emptied before the field is pointed at the new one, so
                // anything still holding the old list sees it empty.
                if (mSplitScreenAdapterList != null) {
                    mSplitScreenAdapterList.clear();
                }
                mSplitScreenAdapterList = mFavoriteList;
            }

        }).start();
    }

    /**
     * Clears the pending selection and binds a new adapter over the current favourites list to the
     * popup's horizontal list.
     */
    private void setSplitScreenData() {
        mSplitScreenSelectedTemp.clear();
        mSplitScreenHorizontalListView = splitScreenView.findViewById(R.id.horizontal_file_listview);

        mSplitScreenAdapter = new SplitScreenFileListAdapter(mContext, mSplitScreenAdapterList, this);
        mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);

        Log.d(TAG, "favGdrive setSplitScreenData: " + mSplitScreenAdapterList);
    }

    /**
     * Routes the popup's cancel, add, layout and done buttons to onClick; called on every open,
     * which simply resets the same listeners.
     */
    private void setSplitScreenListener(View view) {
        ImageView splitScreenClose = view.findViewById(R.id.img_splitscreen_cancel);
        splitScreenClose.setOnClickListener(this);
        TextView splitScreenAddImage = view.findViewById(R.id.img_splitscreen_add);
        splitScreenAddImage.setOnClickListener(this);
        mLayoutChange = view.findViewById(R.id.img_change_layout);
        mLayoutChange.setOnClickListener(this);
        ImageView splitScreenDone = view.findViewById(R.id.img_splitscreen_done);
        splitScreenDone.setOnClickListener(this);
    }
    /**
     * Routes the annotate controls to onClick, where each shows a hint toast.
     */
    private void setAnnotateListener(View view) {
        TextView btnClear = view.findViewById(R.id.txt_clear);
        btnClear.setOnClickListener(this);
        TextView imgEraser = view.findViewById(R.id.img_eraser);
        imgEraser.setOnClickListener(this);
        ImageView imgPen = view.findViewById(R.id.img_pen);
        imgPen.setOnClickListener(this);
        ImageView imgHighlighter = view.findViewById(R.id.img_highlighter);
        imgHighlighter.setOnClickListener(this);
    }

    /**
     * Central handler for the split-screen popup, annotate hints and the countdown text; tool
     * icons have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_splitscreen_cancel:
                disableSplitScreenView(mSplitScreenImageView);
                mToolBarLayout.setVisibility(View.VISIBLE);
                mImgcollapse.setVisibility(View.VISIBLE);
                break;
            case R.id.img_splitscreen_add:
                Log.i(TAG, "btn_splitscreen_add");

                String driveType = SignInSharedPref.instance(mContext).getDefaultDrive();
                // A cloud default drive opens the picker at its root at once; the local drive
                // first needs read permission, and if that has to be requested the picker opens
                // from onRequestPermissionsResult.
                if (driveType != null && !driveType.equals("localLogin")) {
                    SelectFilesDialogFragment selectDialogFragment = new SelectFilesDialogFragment(this, "root"
                            , this, mAllFilesFromDefaultDriveList, mCameraScreenPresenter);
                    mSelectFilesCallback = selectDialogFragment.getSelectedFilesCallback();
                    selectDialogFragment.show(manager, "fragment_dialog_display");
                } else {
                    isDialogFragment = true;
                    if (requestPermission()) {
                        isDialogFragment = false;
                        SelectFilesDialogFragment selectDialogFragment = new SelectFilesDialogFragment(this, "DCIM"
                                , this, mAllFilesFromDefaultDriveList, mCameraScreenPresenter);
                        mSelectFilesCallback = selectDialogFragment.getSelectedFilesCallback();
                        selectDialogFragment.show(manager, "fragment_dialog_display");
                    }
                }

                break;
            case R.id.img_change_layout:
                Log.e(TAG, "### sam ### mSplitScreenCheckedFileCount: " + mSplitScreenCheckedFileCount);
                Log.e(TAG, "### sam ### mSplitScreenSelectedTemp.size(): " + mSplitScreenSelectedTemp.size());
                // Layout changes need files already applied with done; with none the tap is
                // ignored.
                if (mSplitScreenCheckedFileCount <= 0) {
                    return;
                }
                changeOrientation();
                break;
            case R.id.img_splitscreen_done:
                Log.e(TAG, "mSplitScreenCheckedFileCount = " + mSplitScreenCheckedFileCount);
                Log.e(TAG, "selected file = " + mSplitScreenSelectedTemp.size());
                // Leaving split screen (files were shown, none are selected now): the drawing is
                // cleared and a 90/270 rotation is reapplied to the overlay at full window size.
                if (mSplitScreenCheckedFileCount > 0 && mSplitScreenSelectedTemp.size() == 0) {
                    Log.e(TAG, "(mSplitScreenCheckedFileCount > 0 && mSplitScreenSelectedTemp.size() == 0)");
                    customDrawView.clearDrawing();
                    View previewView;
                    float rotation;
                    if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
                        previewView = mUSBView;
                        rotation = previewView.getRotation();
                    } else {
                        previewView = mAVerVideoPlayer;
                        rotation = mAVerVideoPlayer.getRotationDegree().degree();
                    }
                    if (previewView != null && rotation % 180 == 90) {
                        setCustomDrawViewRotationThenScale(rotation,
                                CameraScreenActivity.this.getWindow().getDecorView().getWidth(), CameraScreenActivity.this.getWindow().getDecorView().getHeight());
                    }
                }
                // Entering split screen from camera-only: the drawing is cleared and the overlay's
                // rotation and scale are reset.
                if (mSplitScreenCheckedFileCount == 0 && mSplitScreenSelectedTemp.size() > 0) {
                    Log.e(TAG, "(mSplitScreenCheckedFileCount == 0 && mSplitScreenSelectedTemp.size() > 0)");
                    customDrawView.clearDrawing();
                    customDrawView.setRotation(0);
                    customDrawView.setScaleX(1);
                    customDrawView.setScaleY(1);
                }
                // The applied count becomes the pending count, then every list entry is flagged as
                // shown or not according to its checked state.
                mSplitScreenCheckedFileCount = mSplitScreenSelectedTemp.size();

                for (Object fileModelObject : mSplitScreenAdapterList) {
                    if (fileModelObject instanceof LocalDriveFileModel) {
                        LocalDriveFileModel fileModel = (LocalDriveFileModel) fileModelObject;
                        if (fileModel.isChecked()) {
                            fileModel.setSplitSelected(true);
                        } else {
                            fileModel.setSplitSelected(false);
                        }
                    }
                    if (fileModelObject instanceof GoogleDriveFileModel) {
                        GoogleDriveFileModel fileModel = (GoogleDriveFileModel) fileModelObject;
                        if (fileModel.isChecked()) {
                            fileModel.setSplitSelected(true);
                        } else {
                            fileModel.setSplitSelected(false);
                        }
                    }
                    if (fileModelObject instanceof OneDriveModel) {
                        OneDriveModel fileModel = (OneDriveModel) fileModelObject;
                        if (fileModel.isChecked()) {
                            fileModel.setSplitSelected(true);
                        } else {
                            fileModel.setSplitSelected(false);
                        }
                    }
                }

                addImagesToSplitScreen(mSplitScreenSelectedTemp);

                break;
            case R.id.img_eraser:
                Toast.makeText(mContext, R.string.apply_the_undo, Toast.LENGTH_LONG).show();
                break;
            case R.id.img_highlighter :
                Toast.makeText(mContext, R.string.highlight_the_view, Toast.LENGTH_LONG).show();
                break;
            case R.id.img_pen:
                Toast.makeText(mContext, R.string.use_the_pen, Toast.LENGTH_LONG).show();
                break;
            case R.id.txt_clear :
                Toast.makeText(mContext, R.string.clear_the_changes, Toast.LENGTH_LONG).show();
                break;
            case R.id.txt_count_down_timer:
                // While the countdown runs the dialog is not opened, so the running time cannot be
                // changed.
                if (mBtnStartStop.getTag() != null && mBtnStartStop.getTag().toString().equalsIgnoreCase("TimerStarted")) {
                    // timer already running
                } else {
                    TimerDialogFragment dialog = new TimerDialogFragment();
                    dialog.setData(this);
                    dialog.show(getSupportFragmentManager(), "TimerDialog");
                }
                break;
        }
    }

    /**
     * Closes the popup and resets the icon; it does not restore the toolbar, which the popup's
     * cancel branch does itself.
     */
    private void disableSplitScreenView(ImageView view) {
        splitscreen_popupWindow.dismiss();
        view.setImageResource(R.drawable.ic_white_splitscreen);
        view.setSelected(false);

    }

    /**
     * onStop releases the USB handler and the player, so each start rebuilds the preview.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initPreview();
    }

    /**
     * Registers the crop listener, then starts the preview for the camera type; for USB it first
     * works out the preview size from the saved resolution.
     */
    private void initPreview() {
        mCropImageView.setOnCropImageCompleteListener(this);
        if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
            startWiFiPreview();
        } else if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
            int width = CameraConstant.USB_DEFAULT_WIDTH;
            int height = CameraConstant.USB_DEFAULT_HEIGHT;
            try {
                String oldRes = CameraSettingSharedPref.instance().getCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel());
                String res = CoreApplication.getsInstance().getCameraSettingsInfo().correctUsbResolutionString(oldRes);
                // The resolution text is "width x height"; "1920x1080" gives 1920 and 1080, while
                // text with no "x" keeps the USB defaults and a non-number is caught and also
                // keeps them.
                String[] widthAndHeight = res.split("x");
                if (widthAndHeight != null && widthAndHeight.length >= 2) {
                    width = Integer.parseInt(widthAndHeight[0]);
                    height = Integer.parseInt(widthAndHeight[1]);
                    Log.d(TAG, "USB camera Preview WIDTH: " + width + ", HEIGHT: " + height);
                }
            } catch (Exception e) {
                Log.e(TAG, "USB camera Preview: ", e);
            }

            // The chosen size is written back to preferences and to the camera object, so a
            // corrected or default size replaces a bad saved one.
            mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView, 1, width, height, 1);
            String resolution = String.valueOf(width) + "x" + String.valueOf(height);
            CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), resolution);
            mCurrentlyConnectedUSBCamera.setResolution(resolution);
            if (mUVCCameraView != null) {
                mUVCCameraView.onResume();
            }
            mCurrentlyConnectedUSBCamera.setUSBCameraHandler(mCameraHandler);

            startUsbPreview();
        }
    }

    /**
     * The five receivers registered here must stay paired with the unregister calls in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAVerVideoPlayer != null)
            mAVerVideoPlayer.onVideoResume();

        //register broadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mUsbDetachedBroadcast, new IntentFilter("usb.detached.broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mCaptureBroadcast, new IntentFilter("com.alnorex.sphere3.ACTION_CAPTURE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter("com.alnorex.sphere3.ACTION_UPDATE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBatetryReceiver, new IntentFilter("com.alnorex.sphere3.ACTION_BATTERY"));

        mRecordStateReceiver = new RecordStateReceiver();
        IntentFilter recordStateFilter = new IntentFilter();
        recordStateFilter.addAction("com.alnorex.start_recording_fail");
        // The record-state receiver is registered with the app-wide context, not the local
        // manager, because the failure action is sent as an ordinary broadcast.
        registerReceiver(mRecordStateReceiver, recordStateFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAVerVideoPlayer != null)
            mAVerVideoPlayer.onVideoPause();

        //unregister broadcastreceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBatetryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCaptureBroadcast);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUsbDetachedBroadcast);
        unregisterReceiver(mRecordStateReceiver);

    }

    private void startStreamingPlayer() {
        AVerVideoPlayer.setDefaultVideoType();
        AVerVideoPlayer.setOptionModelList(AVerVideoPlayer.buildDefaultOptionModelListForRTSP());
        String mUrl = "rtsp://" + mIPAddress.getHostAddress() + ":8557" + "/PSIA/Streaming/channels/" + "2" + "?videoCodecType=H.264";
        mAVerVideoPlayer.setUpDefault(mUrl);
        mAVerVideoPlayer.startPlayLogic();
    }

    /**
     * Releases the USB handler, pauses the USB view and the Wi‑Fi player and blocks captures;
     * onStart rebuilds the preview.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(dismissDialogRunnable);
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUVCCameraView != null) {
            mUVCCameraView.onPause();
        }

        mCouldCapture = false;
        shutDownWiFiPlayer();
    }

    @Override
    protected void onDestroy() {

        mIsActivityLive = false;
        super.onDestroy();

        if (mCameraHandler != null) {

            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView = null;
    }

    /**
     * Full teardown used by the close button, USB detach, the error and reconnect dialogs and
     * exitFullscreen; a visible settings dialog is finished with its done action first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_dialog_display");
        if (fragment != null && fragment instanceof SettingsDialogFragment) {
            SettingsDialogFragment dialog = (SettingsDialogFragment) fragment;
            if (dialog.isVisible()) {
                dialog.clickDoneButton();
            }
        }

        if (mAVerVideoPlayer != null) {
            mAVerVideoPlayer.setVideoAllCallBack(null);
        }
        mIsActivityLive = false;
        super.onBackPressed();

        CoreApplication.getsInstance().setCameraSettingsInfo(null);

        releaseMediaPlayer();
        disableManuallyFocusOption();
        // A running recording is stopped through the service so its file is finished.
        if (isRecording) {
            Log.v(TAG, "Stopping Recording");
            startService(ScreenShareService.getRecordConfigIntent(this, "STOP", -1, null));
        }

        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView = null;

        // The listener is invalidated before the Wi‑Fi disconnect, so the disconnect does not
        // trigger a reconnect attempt.
        if (mCurrentlyConnectedWifiCamera != null) {
            mCameraListener.invalidate();
            mCurrentlyConnectedWifiCamera.disconnectAtUiThread();
        } else if (mCurrentlyConnectedUSBCamera != null) {
            mCurrentlyConnectedUSBCamera.disconnect();
        }
        if (mReconnectDialog != null && mReconnectDialog.isShowing()) {
            mReconnectDialog.dismiss();
        }
        if (mAlertMsgDialog != null && mAlertMsgDialog.isShowing()) {
            mAlertMsgDialog.dismiss();
        }
        finish();
    }

    /**
     * Runs on the main thread: removes the zoom-layout listener, if one is set, and releases the
     * Wi‑Fi player.
     */
    private void releaseMediaPlayer() {
        mUiHandler.post(() -> {
            if (mOnLayoutChangeListener != null) {
                mUsbZoomLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mOnLayoutChangeListener = null;
            }
            shutDownWiFiPlayer();
        });

    }

    /**
     * At 90 or 270 degrees the overlay is scaled by sh/sw so its long side fits the short side of
     * the area: sw 1920, sh 1080 gives newSh = 607 and scale 607/1080 ≈ 0.562, so a 1920 px width
     * becomes about 1079 px. Other angles reset the scale to 1.
     */
    private void setCustomDrawViewRotationThenScale(float degree, int sw, int sh) {
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [1] rotation: %s, sw :%d, sh: %d",
                degree, sw, sh));
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [2] customDrawView.getWidth() :%d, customDrawView.getHeight(): %d",
                customDrawView.getWidth(), customDrawView.getHeight()));
        customDrawView.setRotation(degree);
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [3] customDrawView.getWidth() :%d, customDrawView.getHeight(): %d",
                customDrawView.getWidth(), customDrawView.getHeight()));
        if ((customDrawView.getRotation() % 180) == 90) {
            // rotated by 90 degrees: width and height swap places
            int newSh = (int) ((float) sh / sw * sh);
            float newScale = newSh / (float) sh;
            Log.e(TAG, "ooooooooooooooo [setCustomDrawViewRotationThenScale] [4] scale: " + newScale + ", sw :" + sh + ", sh: " + newSh);
            customDrawView.setScaleX(newScale);
            customDrawView.setScaleY(newScale);
            Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [5] customDrawView.getWidth() :%d, customDrawView.getHeight(): %d",
                    customDrawView.getWidth(), customDrawView.getHeight()));
        } else {
            Log.e(TAG, "ooooooooooooooo [setCustomDrawViewRotationThenScale] [6] sw :" + sw + ", sh: " + sh);
            customDrawView.setScaleX(1f);
            customDrawView.setScaleY(1f);
        }
    }

    /**
     * A zero width or height returns at once. When notifyToStream is false the method only logs,
     * so the Wi‑Fi callers, which pass false, change no layout; mUSBView is read only when it is
     * true.
     */
    private void updateVideoViewSize(boolean notifyToStream, final int sw, final int sh) {
        Log.e(TAG, String.format("ooooooooooooooo [updateVideoViewSize] [3-0] sw :%d, sh: %d", sw, sh));
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        int width;
        int height;

        ViewGroup.LayoutParams zoomLayoutParams = mUsbZoomLayout.getLayoutParams();

        if (notifyToStream) {

            // For a quarter-turned USB view the preview becomes sh wide and sh × sh / sw high, and
            // the zoom frame gets the swapped pair: 1920×1080 gives a 1080×607 view inside a
            // 607×1080 frame.
            if ((mUSBView.getRotation() % 180) == 90) {
                width = sh;
                height = (int) ((float) sh / sw * sh);
                zoomLayoutParams.width = height;
                zoomLayoutParams.height = width;
            } else {
                width = zoomLayoutParams.width = sw;
                height = zoomLayoutParams.height = sh;
            }
        } else {
            width = sw;
            height = sh;
        }

        Log.e(TAG, String.format("ooooooooooooooo [updateVideoViewSize] [3-4] sw :%d, sh: %d", width, height));

        if (notifyToStream) {
            if (mProgressDialogForCameraSettings == null) {
                mProgressDialogForCameraSettings = new ProgressDialog(this);
                mProgressDialogForCameraSettings.setCancelable(false);
            }
            mProgressDialogForCameraSettings.setMessage(getString(R.string.camera_settings_apply_rotation));
            // The preview is stopped and reopened with the new sizes behind a progress dialog that
            // a timer closes after 1200 ms.
            mProgressDialogForCameraSettings.show();

            ViewGroup.LayoutParams params = mUSBView.getLayoutParams();
            params.width = width;
            params.height = height;
            try {
                if (mCameraHandler != null) {
                    mCameraHandler.stopPreview();
                    mCameraHandler.close();
                    mUSBView.setLayoutParams(params);
                    mUsbZoomLayout.setLayoutParams(zoomLayoutParams);
                    startUsbPreview();
                }

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            if (mProgressDialogForCameraSettings != null && mProgressDialogForCameraSettings.isShowing())
                                mProgressDialogForCameraSettings.dismiss();
                        });
                    }
                }, 1200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called when the async crop save finishes; the cropped file is loaded, saved to the gallery,
     * snipping is closed and a "snip saved" message shows for two seconds.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
            if (bitmap != null && isStoragePermissionGranted()) {
                boolean isImageSaved = saveImageToGallery(bitmap);
                if (isImageSaved) {
                    disableSnipView(mSnippingImageView);
                    final Dialog msgDialog = new Dialog(mContext);
                    msgDialog.setContentView(R.layout.layout_screenshot_saved);
                    TextView Header = msgDialog.findViewById(R.id.title_dialog);
                    Header.setText(getString(R.string.sniping_saved));
                    TextView Description = msgDialog.findViewById(R.id.description_dialog);
                    Description.setText(String.format(getString(R.string.new_snipped_saved_msg), AppPath.imageFolderRelativePath()));
                    msgDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msgDialog.dismiss();
                            disableScreenshotView(mScreenshotImageView);
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as "Screen" plus the date-time, JPEG at quality 90 when image_format is 0
     * or PNG when it is 1; a write error returns false. On success the file is queued for the
     * media scanner and passed to uploadTopDefaultDrive.
     */
    public boolean saveImageToGallery(Bitmap bitmap) {

        File capturedFile = null;
        int format = pref.getInt("image_format", 0);
        switch (format) {
            case 0:
                String jpgCapturedFileName = "Screen" + getDateTime() + ".jpg";
                capturedFile = new File(FileUtils.createFilePathForScreenShots(1), jpgCapturedFileName);
                // mFilePath keeps the last saved path; the Google Drive upload reads it once the
                // upload folder exists.
                mFilePath = capturedFile.getPath();
                Log.e(TAG, "########################## mFilePath:" + mFilePath);

                //check too old files
                if (capturedFile.exists()) {
                    capturedFile.delete();
                }
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(capturedFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            case 1:
                String pngCapturedFileName = "Screen" + getDateTime() + ".png";
                capturedFile = new File(FileUtils.createFilePathForScreenShots(1), pngCapturedFileName);
                mFilePath = capturedFile.getPath();

                //check too old files
                if (capturedFile.exists()) {
                    capturedFile.delete();
                }
                try {
                    outputStream = new FileOutputStream(capturedFile);
                    // PNG is lossless, so the quality argument has no effect there.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            default:
                break;
        }

        MediaScannerConnection.scanFile(this, new String[]{capturedFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        // The new capture then goes to the default drive, when one is set.
        uploadTopDefaultDrive(mFilePath);
        return true;
    }

    /**
     * From API 33 this returns true without checking; on API 23–32 it checks write access and, if
     * missing, starts a request and returns false, so the caller's action is dropped until the
     * user taps again.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 33) {
            Log.v(TAG, "Permission is granted");
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission is granted");
                    return true;
                } else {
                    Log.v(TAG, "Permission is revoked");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_KEY);
                    return false;
                }
            } else { //permission is automatically granted on sdk<23 upon installation
                Log.v(TAG, "Permission is granted");
                return true;
            }
        }
    }

    /**
     * With noOutputImage set this calls setResult, which finishes the activity; otherwise it loads
     * mCapturedScreen into the crop view and saves the crop asynchronously, the result arriving in
     * onCropImageComplete.
     */
    protected void cropImage() {
        if (mOptions.noOutputImage) {
            setResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            mCropImageView.setImageBitmap(mCapturedScreen);
            mCropImageView.saveCroppedImageAsync(
                    outputUri,
                    mOptions.outputCompressFormat,
                    mOptions.outputCompressQuality,
                    mOptions.outputRequestWidth,
                    mOptions.outputRequestHeight,
                    mOptions.outputRequestSizeOptions);
        }
    }

    /**
     * The result keeps the extras this activity was started with and adds the crop details under
     * "CROP_IMAGE_EXTRA_RESULT".
     */
    protected Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        CropImage.ActivityResult result =
                new CropImage.ActivityResult(
                        mCropImageView.getImageUri(),
                        uri,
                        error,
                        mCropImageView.getCropPoints(),
                        mCropImageView.getCropRect(),
                        mCropImageView.getRotatedDegrees(),
                        mCropImageView.getWholeImageRect(),
                        sampleSize);
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    /**
     * Without a URI in the options a temporary file is made in the cache folder with an extension
     * from the compress format, JPEG → .jpg, PNG → .png, anything else → .webp; failing to create
     * it becomes a RuntimeException.
     */
    protected Uri getOutputUri() {
        Uri outputUri = mOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        mOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : mOptions.outputCompressFormat == Bitmap.CompressFormat.PNG
                                ? ".png"
                                : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    protected void setResult(Uri uri, Exception error, int sampleSize) {
        // Uses RESULT_OK when no error is given and 204 otherwise, then finishes.
        int resultCode = error == null ? Activity.RESULT_OK : 204;
        setResult(resultCode, getResultIntent(uri, error, sampleSize));
        finish();

    }

    /**
     * Loads pen colour and thickness from preferences, red and 10 by default, and switches the
     * overlay into pen drawing.
     */
    public void enableAnnotate() {
        int selectedPenColor = pref.getInt(PEN_COLOR, Color.RED);
        int selectedPenThickness = pref.getInt(PEN_THICKNESS, 10);
        customDrawView.setCurrentColor(selectedPenColor);
        customDrawView.setLineWidth(selectedPenThickness);
        customDrawView.isDrawEnabled = true;
        customDrawView.setPenView(true);
    }

    /**
     * Only stops new strokes; existing drawings stay visible.
     */
    public void disableAnnotate() {
        customDrawView.isDrawEnabled = false;
    }

    /**
     * Turns the crop overlay off, puts the placeholder picture back and hides the capture button.
     */
    private void disableSnipView(View view) {
        mCropImageView.setShowCropOverlay(false);
        mCropImageView.clearImage();
        mCropImageView.setImageBitmap(bitmap);
        btnCaptureCropImage.setVisibility(View.GONE);
        if (mSnippingImageView != null) {
            mSnippingImageView.setImageResource(R.drawable.ic_white_snipping);
            view.setSelected(false);
        }
    }

    private void disableScreenshotView(View view) {
        Log.i("msg", "Screenshot unclicked");
        if (mScreenshotImageView != null) {
            mScreenshotImageView.setImageResource(R.drawable.ic_white_screenshot);
            screenShotFlag = false;
            view.setSelected(false);
        }
    }

    private void disableAnnotateView(View view) {
        Log.i("msg", "annotateview unclicked");
        if (mAnnotateImageView != null) {
            mAnnotateImageView.setImageResource(R.drawable.ic_white_annotate);
            view.setSelected(false);
        }
    }

    /**
     * Closes the recording popup and resets the icon and recordFlag; it does not stop a running
     * recording.
     */
    private void disableRecording(View view) {
        Log.i(TAG, "ic_white_record unclicked");
        if (recordOptions_popupWindow != null)
            recordOptions_popupWindow.dismiss();
        if (mRecordImageView != null) {
            mRecordImageView.setImageResource(R.drawable.ic_white_record);
            mRecordImageView.setSelected(false);
            recordFlag = false;
        }
    }

    public void startRecording() {
        if (!isRecording) {
            long availableStorageSize = getAvailableStorageSize();
            // minimum free storage required to start a recording
            long miniSize = 200000000L * 3;
            if (availableStorageSize < miniSize) {
                TextView space = (recordingOptionsView.findViewById(R.id.txt_recording));
                space.setText(R.string.recording);
                showLowStorageHint(false);
                return;
            }
            // Recording starts only after the user accepts screen capture, in onActivityResult.
            shareScreen();
        }
    }

    /**
     * Resets recording state without sending STOP to the service; used when the service reported a
     * failure and by the low-storage stop, which sends STOP itself. isTimer stops the ticker and
     * the mic is unmuted.
     */
    public void stopRecordingWithoutMsg() {
        if (isRecording) {
            mCloseBtn.setVisibility(View.VISIBLE);
            setMicMuted(false);
            isRecording = false;
            recordOptions_popupWindow.dismiss();
            linearLayoutTimerView.setVisibility(View.GONE);
            isTimer = true;
            TIMER = 0;
            disableRecording(mRecordImageView);
        }
    }

    /**
     * Sends STOP to the service, resets the recording UI and ticker as above, and shows the saved
     * message.
     */
    public void stopRecording() {
        if (isRecording) {
            mCloseBtn.setVisibility(View.VISIBLE);
            startService(ScreenShareService.getRecordConfigIntent(this, "STOP", -1, null));
            setMicMuted(false);
            isRecording = false;
            recordOptions_popupWindow.dismiss();
            linearLayoutTimerView.setVisibility(View.GONE);
            isTimer = true;
            TIMER = 0;
            disableRecording(mRecordImageView);
            showSaveVideoMsg();
        }
    }

    /**
     * Display a "Recording saved" message for two seconds
     */
    private void showSaveVideoMsg() {

        final Dialog mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.layout_screenshot_saved);

        TextView title = mDialog.findViewById(R.id.title_dialog);
        title.setText(getString(R.string.recording_saved));
        TextView description = mDialog.findViewById(R.id.description_dialog);
        description.setText(String.format(getString(R.string.new_recording_saved_msg), AppPath.videoFolderRelativePath()));

        // show recording is saved.
        mDialog.show();

        // dismiss the message after two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                // Closing the saved message also resets the screenshot icon.
                disableScreenshotView(mScreenshotImageView);
            }
        }, 2000);
    }


    @Override
    public void stopWiFiPlayer() {
        releaseMediaPlayer();
    }

    @Override
    public void restartWiFiPlayer() {
        startStreamingPlayer();
    }

    @Override
    public void closeActivity() {
        onBackPressed();
    }

    /**
     * A null resolution is ignored; text without a valid "width x height" keeps the USB defaults,
     * so "1280x720" gives an aspect of 1280 / 720 ≈ 1.78.
     */
    @Override
    public void restartUsbPlayer(String resolution) {
        if (resolution == null) {
            return;
        }
        String[] size = resolution.split("x");
        int w = CameraConstant.USB_DEFAULT_WIDTH;
        int h = CameraConstant.USB_DEFAULT_HEIGHT;
        if (size != null && size.length >= 2) {
            try {
                w = Integer.parseInt(size[0]);
                h = Integer.parseInt(size[1]);
            } catch (Exception ignore) {
            }
        }
        // The old handler is released before a new one is made for the same view, and the new size
        // is saved for the camera model before the camera is opened.
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView.setAspectRatio((float) w / (float) h);
        mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView, 1, w, h, 1);

        CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), w + "x" + h);
        mCurrentlyConnectedUSBCamera.setUSBCameraHandler(mCameraHandler);

        mCameraHandler.open(mCurrentlyConnectedUSBCamera.getUsbControlBlock());
        Timer t1 = new Timer();
        // Timer tasks run off the main thread, so preview start and dialog dismissal hop back with
        // runOnUiThread; preview starts after USB_PREVIEW_DELAY and the settings dialog closes
        // after 1000 ms.
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
                    mCameraHandler.startPreview(new Surface(st));
                    mCurrentlyConnectedUSBCamera.triggerUpdateInfoCommand();
                });
            }
        }, USB_PREVIEW_DELAY);
        Timer t2 = new Timer();
        t2.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (mProgressDialogForCameraSettings != null && mProgressDialogForCameraSettings.isShowing()) {
                        mProgressDialogForCameraSettings.dismiss();
                    }
                });
            }
        }, 1000);
    }

    /**
     * The system consent dialog returns in onActivityResult with REQUEST_CODE_SCREEN_SHARE.
     */
    private void shareScreen() {
        Log.e(TAG, "share screen started");
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_SHARE);
    }


    /**
     * Local default drive uploads nothing. Google Drive first creates the upload folder through
     * the presenter and uploads in onSuccessOfAVerFolderCreation; OneDrive signs in if needed and
     * uploads.
     */
    private void uploadTopDefaultDrive(String fileList) {
        String defaltLibrarySignedIn;
        defaltLibrarySignedIn = SignInSharedPref.instance(mContext).getDefaultDrive();
        if (defaltLibrarySignedIn == null) {
            defaltLibrarySignedIn = "localLogin";
        }
        switch (defaltLibrarySignedIn) {
            case "gmailLogin":
                if (!NetworkHelper.isNetworkAvailable(CameraScreenActivity.this)) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(this);
                } else {
                    UserCredentials gmailLibraryUserCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
                    if (gmailLibraryUserCredentials != null) {
                        mCameraScreenPresenter.createAverFolderInGDrive(gmailLibraryUserCredentials);
                    } else {
                        mCameraScreenPresenter.createAverFolderInGDrive(null);
                    }
                }
                break;
            case "microsoftLogin":
                if (!NetworkHelper.isNetworkAvailable(CameraScreenActivity.this)) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(this);
                } else {
                    getOneDriveSignInToUpload(fileList);
                }
                break;
        }
    }


    /**
     * Signs in to OneDrive if needed, then uploads the given file
     */
    public void getOneDriveSignInToUpload(String filePathList) {
        final OneDriveCallback<Void> onedriveUploadCallback = new OneDriveCallback<Void>(mContext) {
            @Override
            public void success(final Void result) {
                createAverFolderInOneDrive(filePathList);
            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);
                Log.d(TAG, "Auth Failure: " + ex);
                mLoadingDialog.dismiss();
            }
        };

        // The catch treats UnsupportedOperationException from getOneDriveClient as "no client yet"
        // and starts sign-in, whose success callback uploads.
        try {
            if (null != CoreApplication.getsInstance().getOneDriveClient())
                createAverFolderInOneDrive(filePathList);
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(this, onedriveUploadCallback);
        }
    }


    /**
     * Signs in to OneDrive if needed, then loads the files of the given folder
     */
    public void getOneDriveSignInForFiles(String folderId) {

        final OneDriveCallback<Void> onedriveSignInCallback = new OneDriveCallback<Void>(mContext) {
            @Override
            public void success(final Void result) {
                Log.d(TAG, "onedrive success:");
                mCameraScreenPresenter.getOneDriveFiles(folderId);
            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);
                Log.d(TAG, "oneDrive failure: " + ex);
                mLoadingDialog.dismiss();
            }
        };

        // Same sign-in pattern as the upload path, but success lists the folder's files through
        // the presenter.
        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) {
                mCameraScreenPresenter.getOneDriveFiles(folderId);
                Log.d(TAG, "getOneDriveSignInForFiles oneDrive login: ");
            }
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "getOneDriveSignInForFiles oneDrive login: exception ");
            CoreApplication.getsInstance().createOneDriveClient(this, onedriveSignInCallback);
        }
    }

    /**
     * Asks OneDrive to create a "DCIM" folder under the root; the file is uploaded whether
     * creation succeeds or fails, and only success stores the new folder's id.
     */
    public void createAverFolderInOneDrive(String filePathList) {
        final IOneDriveClient oneDriveClient;
        oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();

        final OneDriveCallback<Item> createAverFolderTocallback = new OneDriveCallback<Item>(mContext) {
            @Override
            public void success(final Item item) {
                Log.d(TAG, "Folder created");
                SignInSharedPref.instance(mContext).saveFolderId(item.id);
                uploadFilesToOneDrive(filePathList);

            }

            @Override
            public void failure(final ClientException ex) {
                super.failure(ex);
                uploadFilesToOneDrive(filePathList);
                Log.d(TAG, "Folder creation failure: ");
            }
        };
        final Item folder = new Item();
        folder.name = "DCIM";
        folder.folder = new Folder();
        oneDriveClient
                .getDrive()
                .getItems("root")
                .getChildren()
                .buildRequest()
                .create(folder, createAverFolderTocallback);
    }

    private void uploadFilesToOneDrive(String filepathList) {
        // Asks the service to fail rather than replace when a file of that name already exists.
        Option CONFLICT_BEHAVIOR_OPTION = new QueryOption("@name.conflictBehavior", "fail");
        InputStream inputStream;
        File file = new File(filepathList);
        // The upload provider takes an int length, so a file over Integer.MAX_VALUE bytes is not
        // uploaded, and the screen ends as after a failed upload.
        if (file.length() > Integer.MAX_VALUE) {
            runOnUiThread(() -> {
                mLoadingDialog.dismiss();
                mCloseBtn.setVisibility(View.VISIBLE);
            });
            return;
        }
        try {
            inputStream = new FileInputStream(file);
        } catch (IOException e1) {
            e1.printStackTrace();
            inputStream = null;
            Log.d(TAG, "inputStream error: " + inputStream);
        }
        // Safe after the size check above, so the length fits an int.
        int streamSize = Integer.parseInt(String.valueOf(file.length()));
        final InputStream finalInputStream = inputStream;

        new Thread(() -> {
            // Both outcomes close the loading dialog and show the close button on the main thread
            // before the parent class's handling runs.
            final IProgressCallback<Item> callback = new OneDriveUploadProgress(this, filepathList) {
                @Override
                public void success(final Item result) {
                    runOnUiThread(() -> {
                        mLoadingDialog.dismiss();
                        mCloseBtn.setVisibility(View.VISIBLE);
                    });
                    // Records the path for deletion and logs, as on failure.
                    super.success(result);
                }

                @Override
                public void failure(final ClientException ex) {
                    runOnUiThread(() -> {
                        mLoadingDialog.dismiss();
                        mCloseBtn.setVisibility(View.VISIBLE);
                    });
                    super.failure(ex);
                }
            };

            IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
            try {
                oneDriveClient
                        .getDrive()
                        .getRoot()
                        .getItemWithPath("/AVer/" + FileUtils.getFileName(filepathList))
                        .getCreateSession(new ChunkedUploadSessionDescriptor())
                        .buildRequest()
                        .post()
                        .createUploadProvider(oneDriveClient, finalInputStream, streamSize, Item.class)
                        .upload(Collections.singletonList(CONFLICT_BEHAVIOR_OPTION), callback, (320 * 1024), 1);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "uploadFilesToOneDrive: " + e.getMessage());
            }
        }).start();
    }


    /**
     * upload files gdrive
     *
     * @param fileList files path
     */
    private void uploadFileOnGDrive(String fileList) {

        ArrayList<String> filelist = new ArrayList<>();
        filelist.add(fileList);
        if (fileList != null) {
            // The parent folder id comes from the user table by the signed-in Google Drive email
            // and login type; both success and failure pass the path with false.
            String parentFolderID =
                    AVerDatabase.instance(mContext).userDataDao().getParentFolderID(
                            SignInSharedPref.instance(mContext).getGDriveLibrarySignedIn().getEmail(),
                            SignInSharedPref.instance(mContext).getGDriveLibrarySignedIn().getLoginType());
            new GDriveUpload(mContext, GsuiteLogin.getGoogleDriveApiInstance(), parentFolderID, filelist, new GDriveUploadCallback() {
                @Override
                public void onSuccessfulUpload(com.google.api.services.drive.model.File file, int uploadFileIndex) {
                    if (file != null) {
                        CoreApplication.getsInstance().updateFilePathToDelete(fileList, false);
                        Log.d(TAG, "onSuccessfulUpload  " + uploadFileIndex);
                    }
                }

                @Override
                public void onFailureUpload(String errorMessage, int uploadFileIndex) {
                    CoreApplication.getsInstance().updateFilePathToDelete(fileList, false);
                    Log.d(TAG, "onFailureUpload  " + uploadFileIndex);
                }

                @Override
                public void onProgressUpdate(int currentProgress) {
                    Log.d(TAG, "onProgressUpdate: ");
                }
            }).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-in is checked first; any non-zero result with data goes to the presenter.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != 0 && data != null) {
                mCameraScreenPresenter.signUpWithLibraryGmail(data);
            }
            return;
        }

        if (requestCode != REQUEST_CODE_SCREEN_SHARE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return;
        }
        // If screen capture is refused, the recording UI is reset and nothing starts.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, R.string.screen_cast_permission_debied, Toast.LENGTH_SHORT).show();
            mCloseBtn.setVisibility(View.VISIBLE);
            TextView space = (recordingOptionsView.findViewById(R.id.txt_recording));
            space.setText(R.string.recording);
            disableRecording(mRecordImageView);
            isRecording = false;
            return;
        }
        // The service gets the bit rate and file extension chosen in preferences along with the
        // consent data; the ticker starts right after.
        data.putExtra("QUALITY", getBitRateOfVideoQuality());
        data.putExtra("FORMAT", getVideoFormat());
        startService(ScreenShareService.getRecordConfigIntent(this, "START", resultCode, data));
        startTimer();
        isRecording = true;


    }

    /**
     * Toggles the split-screen arrangement. With three files the first tap hides the list and
     * shows img1–img3 in grid mode, and the next tap returns to the list; with fewer files it
     * swaps the orientations of the camera and file layouts. The camera size is then recomputed.
     */
    private void changeOrientation() {
        if (!mLayoutChange.isSelected())//Not Selected
        {
            if (!mIsGrid && mIsContainThreeFiles) {
                //hide layout
                mSelectedFilesLayout.setVisibility(View.GONE);
                GridLayout.LayoutParams fullScreenLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                fullScreenLayoutParams.height = 0;
                fullScreenLayoutParams.width = 0;
                mFullScreenLayout.setLayoutParams(fullScreenLayoutParams);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                mIsGrid = true;
            } else if (mIsGrid && mIsContainThreeFiles) {
                mFullScreenLayout.setOrientation(LinearLayout.VERTICAL);
                mSelectedFilesLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIsGrid = false;
            } else {
                mFullScreenLayout.setOrientation(LinearLayout.HORIZONTAL);
                mSelectedFilesLayout.setOrientation(LinearLayout.VERTICAL);
                mIsGrid = false;
            }
            mLayoutChange.setSelected(true);
        } else//Selected
        {
            if (mIsContainThreeFiles) {
                mSelectedFilesLayout.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                mFullScreenLayout.setOrientation(LinearLayout.VERTICAL);
                mSelectedFilesLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIsGrid = false;
            } else {
                mFullScreenLayout.setOrientation(LinearLayout.VERTICAL);
                mSelectedFilesLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIsGrid = false;
            }
            mLayoutChange.setSelected(false);
        }
        updateSplitScreenVideoSize(mLayoutChange.isSelected());
    }

    /**
     * Picks the camera size from the window size: no files → full window, three files → half each
     * way, otherwise half unless the camera is turned 90/270 and the layout toggle is on, then
     * full. For a 1920×1080 window with two files in landscape this asks for 960×540.
     */
    private void updateSplitScreenVideoSize(boolean isLayoutChanged) {
        if (mSplitScreenSelectedTemp != null) {
            try {
                boolean isPortrait = false;
                int rotateDegree;
                boolean isWiFi = false;
                boolean isUSB = false;
                if (mCurrentlyConnectedWifiCamera != null) {
                    rotateDegree = -1;
                    if (mAVerVideoPlayer != null) {
                        rotateDegree = mAVerVideoPlayer.getRotationDegree().degree();
                    }
                    isWiFi = true;
                    if (rotateDegree % 180 == 90) {
                        isPortrait = true;
                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    isUSB = true;
                    float rotation = -1;
                    if (mUSBView != null) {
                        rotation = mUSBView.getRotation();
                    }
                    if (rotation % 180 == 90) {
                        isPortrait = true;
                    }
                }
                float width;
                float height;
                width = getWindow().getDecorView().getWidth();
                height = getWindow().getDecorView().getHeight();

                // The Wi‑Fi branch below gives the same sizes; only the USB flag passed on
                // differs.
                if (mSplitScreenCheckedFileCount == 0) {
                    updateVideoViewSize(isUSB, (int) width, (int) height);
                    return;
                }
                if (mSplitScreenCheckedFileCount == 3) {
                    updateVideoViewSize(isUSB, (int) (width / 2), (int) (height / 2));
                    return;
                }
                if (isWiFi) {
                    if (!isPortrait || !isLayoutChanged) {
                        updateVideoViewSize(isUSB, (int) (width / 2), (int) (height / 2));
                    } else {
                        updateVideoViewSize(isUSB, (int) width, (int) height);
                    }
                    return;
                }
                if (!isPortrait || !isLayoutChanged) {
                    updateVideoViewSize(isUSB, (int) (width / 2), (int) (height / 2));
                } else {
                    updateVideoViewSize(isUSB, (int) width, (int) height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the split-screen strip from the given files, each as a weighted thumbnail on a dark
     * background, then updates grid mode and the camera size.
     */
    private void addImagesToSplitScreen(ArrayList<Object> fileModelList) {
        mSelectedFilesLayout.setVisibility(View.VISIBLE);
        mSelectedFilesLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=1.0f;
        params.setMargins(2,2,2,2);
        for (Object fileModel : fileModelList) {
            ImageView image = new ImageView(mContext);
            if (fileModel instanceof LocalDriveFileModel) {
                // Local images are decoded and reduced to half the window in each direction.
                image.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModel).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                image.setLayoutParams(params);
            } else if (fileModel instanceof GoogleDriveFileModel) {
                if (!NetworkHelper.isNetworkAvailable(this))
                    NetworkAlert.showNoInternetAlert(this);
                else {
                    GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) fileModel;
                    if (googleDriveFileModel.getFileID() != null) {
                        // Google Drive images are fetched with Volley using the current Google
                        // access token as a bearer header; the view is added at once and filled
                        // when the response arrives.
                        ImageRequest jsonObjectRequest = new ImageRequest(AppConstant.GOOGLE_API_ROOT + String.format(AppConstant.GOOGLE_DRIVE_DOWNLOAD_IMAGE, googleDriveFileModel.getFileID()), response -> {
                            Log.d(TAG, "Resonse is = " + String.valueOf(response));
                            image.setImageBitmap(response);
                        }, googleDriveFileModel.getImageWidth(), googleDriveFileModel.getImageHeight(), ImageView.ScaleType.CENTER, null, e -> {
                            Log.d(TAG, "exception is = " + e.getLocalizedMessage());
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                String bearer = "Bearer " + GsuiteLogin.getGoogleAccessToken();
                                headers.put("Authorization", bearer);
                                return headers;
                            }
                        };
                        new Thread(() ->
                                RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                        image.setLayoutParams(params);
                    }
                }
            }
            else if(fileModel instanceof OneDriveModel) {
                if (!NetworkHelper.isNetworkAvailable(this))
                    NetworkAlert.showNoInternetAlert(this);
                else {
                    OneDriveModel oneDriveModel= (OneDriveModel) fileModel;
                    if(oneDriveModel.getmThumbnail()!=null && oneDriveModel.getMimeType()!=null){
                        // OneDrive pictures are fetched from their content URI at most 1920×1080,
                        // and only when the model has a thumbnail and a MIME type.
                        ImageRequest jsonObjectRequest = new ImageRequest(oneDriveModel.getContentUri(), response ->  {
                            Activity activity = (Activity)mContext;
                            activity.runOnUiThread(() -> {
                                image.setImageBitmap(response);
                            });
                        }, 1920, 1080, ImageView.ScaleType.CENTER, null, e -> {
                            Log.d(TAG, "Thumbnail downlaod exception is = " + e.getLocalizedMessage());
                        });
                        new Thread(() -> RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
                    }

                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    image.setLayoutParams(params);
                }

            }

            mSelectedFilesLayout.addView(image);
            mSelectedFilesLayout.requestLayout();
        }

        // With exactly three files the grid images are filled too; Google Drive lists go through
        // downloadGDriveImage, the rest through setSplitSelectedData.
        if (fileModelList.size() == 3) {
            if (mSelectedFilesLayout.getOrientation() == 1) {
                mIsGrid = false;
                mFullScreenLayout.setOrientation(1);
                mSelectedFilesLayout.setOrientation(0);
            }

            if(fileModelList.get(0) instanceof LocalDriveFileModel)
                setSplitSelectedData(fileModelList);
            else if(fileModelList.get(0) instanceof GoogleDriveFileModel) {
                downloadGDriveImage(fileModelList.get(0), img1);
                downloadGDriveImage(fileModelList.get(1), img2);
                downloadGDriveImage(fileModelList.get(2), img3);
           }
           else
               if(fileModelList.get(0)!=null)
                setSplitSelectedData(fileModelList);
        }

        // Applying files always leaves grid mode visually, showing the list again.
        if (mIsGrid) {
            img1.setVisibility(8);
            img2.setVisibility(8);
            img3.setVisibility(8);
            mSelectedFilesLayout.setVisibility(View.VISIBLE);
        }

        // Remembered for changeOrientation; an empty selection also hides the strip and leaves
        // grid mode.
        mIsContainThreeFiles = fileModelList.size() == 3;
        if (fileModelList.size() == 0) {
            mIsGrid = false;
            mSelectedFilesLayout.setVisibility(8);
        }

        updateSplitScreenVideoSize(mLayoutChange != null ? mLayoutChange.isSelected() : false);
    }

    /**
     * Same authorised Volley request as in addImagesToSplitScreen, loading one Google Drive image
     * into one grid view.
     */
    private void downloadGDriveImage(Object fileModel, ImageView img) {
        if (!NetworkHelper.isNetworkAvailable(this))
            NetworkAlert.showNoInternetAlert(this);
        else {
            GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) fileModel;
            if (googleDriveFileModel.getFileID() != null) {
                ImageRequest jsonObjectRequest = new ImageRequest(AppConstant.GOOGLE_API_ROOT + String.format(AppConstant.GOOGLE_DRIVE_DOWNLOAD_IMAGE, googleDriveFileModel.getFileID()), response -> {
                    Log.d(TAG, "Resonse is = " + String.valueOf(response));
                    img.setImageBitmap(response);
                }, googleDriveFileModel.getImageWidth(), googleDriveFileModel.getImageHeight(), ImageView.ScaleType.CENTER, null, e -> {
                    Log.d(TAG, "exception is = " + e.getLocalizedMessage());
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String bearer = "Bearer " + GsuiteLogin.getGoogleAccessToken();
                        headers.put("Authorization", bearer);
                        return headers;
                    }
                };
                new Thread(() ->
                        RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
            }
        }
    }
    /**
     * Needs at least three entries; each OneDrive entry is loaded by Picasso from its URI, and
     * every other entry is read as a local file.
     */
    private void setSplitSelectedData(ArrayList<Object> fileModelList) {
        if(fileModelList.get(0) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(0)).getContentUri()).into(img1);
        else
            img1.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(0)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
        if(fileModelList.get(1) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(1)).getContentUri()).into(img2);
        else
            img2.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(1)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
        if(fileModelList.get(2) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(2)).getContentUri()).into(img3);
        else
            img3.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(2)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
    }
    /**
     * Merges picker results into the favourites list, skipping entries already there: Google Drive
     * by file id, OneDrive by name against local camera names and OneDrive names, other types by
     * equals. Then the pending selection is cleared and the adapter rebound.
     */
    @Override
    public void setSelectList(ArrayList<Object> mFileList) {
        if (!mFileList.isEmpty() && mFileList.get(0) instanceof GoogleDriveFileModel) {
            ArrayList<Object> templist = new ArrayList<>();
            for (Object ob : mFileList) {
                boolean sameFile = false;
                for (Object object : mSplitScreenAdapterList) {
                    if (((GoogleDriveFileModel) ob).getFileID().equals(((GoogleDriveFileModel) object).getFileID())) {
                        sameFile = true;
                        break;
                    }
                }
                if (!sameFile) {
                    templist.add(ob);
                }
            }

            mSplitScreenAdapterList.addAll(templist);
            if (mSplitScreenAdapter != null) {
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }else if (!mFileList.isEmpty() && mFileList.get(0) instanceof OneDriveModel) {
            ArrayList<Object> templist = new ArrayList<>();
            for (Object ob : mFileList) {
                boolean sameFile = false;
                for (Object object : mSplitScreenAdapterList) {
                    if((object instanceof LocalDriveFileModel && ((OneDriveModel) ob).getName().equals(((LocalDriveFileModel) object).getCameraName())) || (object instanceof OneDriveModel && ((OneDriveModel) ob).getName().equals(((OneDriveModel) object).getName()))){
                        sameFile = true;
                        break;
                    }
                }
                if (!sameFile) {
                    templist.add(ob);
                }
            }

            mSplitScreenAdapterList.addAll(templist);
            if (mSplitScreenAdapter != null) {
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }else{
            mFileList.removeAll(mSplitScreenAdapterList);
            mSplitScreenAdapterList.addAll(mFileList);
            if (mSplitScreenAdapter != null) {
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }
    }

    /*dismising progress bar of setting section*/
    @Override
    public void dismissCameraSettingLoader() {
        // Re-enables the settings button disabled when the dialog opened.
        mSettings.setEnabled(true);
        if (mProgressDialogForCameraSettings != null && mProgressDialogForCameraSettings.isShowing()) {
            mProgressDialogForCameraSettings.dismiss();

        }
    }

    /*add the selected file*/
    @Override
    public void checkedFile(Object fileModel) {
        // Adds only while fewer than four are held and only if not already present, so at most
        // four files are pending.
        if (mSplitScreenSelectedTemp.size() < 4)
            if (!mSplitScreenSelectedTemp.contains(fileModel))
                mSplitScreenSelectedTemp.add(fileModel);
    }

    /*remove the selected file*/
    @Override
    public void unCheckedFile(Object fileModel) {
        mSplitScreenSelectedTemp.remove(fileModel);
    }

    /*dismiss loading*/
    @Override
    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /*Passing all files from Google Drive to the file selection callback*/
    @Override
    public void showAllFilesFolderFromGdrive(String nextPageToken, ArrayList<Object> allFiles) {
        // The old list object is emptied before the field takes the new one, which also empties it
        // for anything still holding it.
        if (mAllFilesFromDefaultDriveList != null)
            mAllFilesFromDefaultDriveList.clear();
        mAllFilesFromDefaultDriveList = allFiles;
        if (mSelectFilesCallback != null)
            mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void showFavoriteFromGDrive(ArrayList<Object> favData) {
        Log.d(TAG, "favGdrive " + favData);
        // Switches to the main thread before rebinding the adapter, since the list may arrive from
        // a worker thread.
        mSplitScreenAdapterList = favData;
        runOnUiThread(() -> {
            setSplitScreenData();
        });
    }

    @Override
    public void showOneDriveData(ArrayList<Object> allFiles) {
        Log.d(TAG, "showOneDriveData: "+allFiles);
        if(allFiles!=null)
            if (mSelectFilesCallback != null)
                mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void signUpWithLibraryGmailResult(GoogleSignInAccount account) {
        // Saves the account, adds it to the user table after two seconds if it is still missing
        // there, and creates the upload folder.
        if (account != null) {
            Toast.makeText(this, String.format(getString(R.string.sign_up_message), account.getEmail()), Toast.LENGTH_SHORT).show();
            UserCredentials googleUserCredentials = new UserCredentials(account.getDisplayName(), account.getEmail(), null, "gmailLogin", null);
            mCameraScreenPresenter.saveGmailLibraryLoginDetails(googleUserCredentials);
            Log.d(TAG, "Gmail Access token present = " + (GsuiteLogin.getGoogleAccessToken() != null));
            /*adding the user in database*/
            if (AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(account.getEmail(), "gmailLogin") == null) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(account.getEmail(), "gmailLogin") == null)
                        new InsertUserData(GsuiteLogin.getGoogleDriveApiInstance(), getApplicationContext(), new UserData(account.getEmail(), null, account.getDisplayName(), "gmailLogin", true, null, null,null,null,null,null),null).execute();

                }, 2000);
            }
            mCameraScreenPresenter.createAverFolderInGDrive(googleUserCredentials);
            Log.d(TAG, "Gmail account details = " + account.getEmail());
        } else {
            Toast.makeText(this, getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Gmail account details = " + getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void showAllFilesFromLocalDrive(ArrayList<Object> allFiles) {
        // Expects the picker to have set mSelectFilesCallback first.
        mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void onSuccessOfAVerFolderCreation(String message) {
        // Uploads the last saved capture, mFilePath, once the Google Drive folder exists.
        runOnUiThread(() -> {
            if (!NetworkHelper.isNetworkAvailable(this))
                NetworkAlert.showNoInternetAlert(this);
            else uploadFileOnGDrive(mFilePath);
        });
    }

    @Override
    public void selectedToolbarOptions(ArrayList<String> toolBarOptions) {
        // Stores the settings dialog's choice for selectionDone; null clears both the pending list
        // and the saved toolbar.
        if (mToolBarItems != null){
            if(toolBarOptions != null) {
                mToolBarItems.clear();
                mToolBarItems.addAll(toolBarOptions);
            }else {
                mToolBarItems.clear();
                CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(null);
            }
        }
    }

    @Override
    public void selectionDone() {
        disableAnnotateView(mAnnotateImageView);
        disableAnnotate();
        hideAnnotateOptions();
        disableManuallyFocusOption();
        disableSnipView(mSnippingImageView);
        if(mFreezeImageView != null)
            freezeFlag=mFreezeImageView.isSelected();
        mToolBarLayout.removeAllViews();
        if(mToolBarItems.size() != 0) {
            // Sorted by position in mTabList, so ["Rotate", "Freeze"] (indexes 7 and 0) becomes
            // Freeze then Rotate.
            Collections.sort(mToolBarItems,(s1,s2)-> mTabList.indexOf(s1)-mTabList.indexOf(s2));
            addTabs(mToolBarItems);
            CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(mToolBarItems);
        }else {
            // With nothing chosen the saved toolbar is restored; if that was cleared too, the
            // toolbar stays empty.
            ArrayList<String> previousToolBarOptions = CameraScreenSharedPref.instance(mContext).getToolBarSelectedItems();
            if(previousToolBarOptions != null) {
                mToolBarItems.addAll(previousToolBarOptions);
                Collections.sort(mToolBarItems, (s1, s2) -> mTabList.indexOf(s1) - mTabList.indexOf(s2));
                addTabs(mToolBarItems);
            }
        }
    }

    @Override
    public void displayTimer() {
        LinearLayout layoutCountDownTimer = (LinearLayout) findViewById(R.id.layout_count_down_timer);
        if(CameraSettingSharedPref.instance().getTimerState()){
            layoutCountDownTimer.setVisibility(View.VISIBLE);
            setTimerValues(timerMinutesValue,timerSecondsValue);
        }else {
            layoutCountDownTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the countdown length and shows it; 2 and 5 show as 02:05.
     */
    @Override
    public void setTimerValues(int minutes, int seconds) {
        timerMinutesValue = minutes;
        timerSecondsValue = seconds;
        TextView timerView = findViewById(R.id.txt_count_down_timer);
        timerView.setText(String.format("%02d:%02d", timerMinutesValue, timerSecondsValue));
    }

    private void shutDownWiFiPlayer() {
        if (mAVerVideoPlayer != null) {
            // Releases every player the video manager holds, and only when a Wi‑Fi player view
            // exists.
            GSYVideoManager.releaseAllVideos();
        }
    }
    /**
     * Shows the timer bar and runs the tick once at once; each run re-posts itself every
     * TIMER_INTERVAL until isTimer is set.
     */
    public void startTimer() {
        linearLayoutTimerView.setVisibility(View.VISIBLE);
        // A tick still pending from before a quick pause would otherwise run a second clock.
        txtTimerView.removeCallbacks(incrementer);
        incrementer = new Runnable() {
            @Override
            public void run() {
                if (!isTimer) {
                    long mStorage = -1;
                    // storage is checked every tenth tick only
                    if (TIMER%10==0) {
                        mStorage = getAvailableStorageSize();
                    }
                    // With 550,000,000 bytes free, below 600,000,000, the recording is stopped and
                    // the hint offers the saved message.
                    if (mStorage>0 && mStorage<LOW_STORAGE_WARING) {
                        runOnUiThread(()-> {
                            ((TextView) recordingOptionsView.findViewById(R.id.txt_recording)).setText(R.string.recording);
                            // The service is stopped too, so the video is saved as the hint then says.
                            startService(ScreenShareService.getRecordConfigIntent(CameraScreenActivity.this, "STOP", -1, null));
                            stopRecordingWithoutMsg();
                            showLowStorageHint(true);
                        });
                    }
                    TIMER++;
                    txtTimerView.setText(convertToTime(TIMER));
                    txtTimerView.postDelayed(incrementer, TIMER_INTERVAL);
                }
            }
        };
        incrementer.run();
    }

    /**
     * Minutes are not wrapped into hours: 125 gives 02:05 and 3600 gives 60:00.
     */
    private String convertToTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Saves the mute choice and applies it to the device microphone, which affects the whole
     * device until it is reset; both stop paths unmute.
     */
    private void setMicMuted(boolean muted) {
        pref.edit().putBoolean("RECORD_VOLUME", muted).commit();
        AudioManager audioManager =
                (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(muted);
    }
    public void showRecordOptions() {
        // The popup is built once and reused, so its views keep their state between openings.
        if (recordOptions_popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) mContext
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            recordingOptionsView = layoutInflater.inflate(R.layout.layout_record_option, null);
            recordOptions_popupWindow = new PopupWindow(recordingOptionsView, WRAP_CONTENT, WRAP_CONTENT, true);
            recordOptions_popupWindow.setContentView(recordingOptionsView);
            recordOptions_popupWindow.setTouchable(true);
            recordOptions_popupWindow.setOutsideTouchable(false);
            recordOptions_popupWindow.setFocusable(false);
        } else {
            recordingOptionsView = recordOptions_popupWindow.getContentView();
        }

        // Positioned after a post, once the record icon has been laid out: centred above it with a
        // 20 px gap, so an icon at left 800 and 96 wide with a 300 px popup gives x = 800 + 48 −
        // 150 = 698.
        mUiHandler.post(() -> {
            Rect location = new Rect();
            mRecordImageView.getGlobalVisibleRect(location);
            recordingOptionsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            recordOptions_popupWindow.showAtLocation(recordingOptionsView, Gravity.TOP | Gravity.LEFT,
                    location.left + (mRecordImageView.getWidth() / 2) - recordingOptionsView.getMeasuredWidth() / 2,
                    location.top - recordingOptionsView.getMeasuredHeight() - 20);
        });

        ImageView img_pause = recordingOptionsView.findViewById(R.id.img_pause);
        TextView txt_recording = recordingOptionsView.findViewById(R.id.txt_recording);
        ImageView img_mute = recordingOptionsView.findViewById(R.id.img_mute);

        // The saved mute choice is applied again each time the options open.
        isMute = pref.getBoolean("RECORD_VOLUME", false);
        setMicMuted(isMute);

        if (isRecording) {
            txt_recording.setText(R.string.stop);
        }
        if (isPause && isRecording) {
            img_pause.setImageResource(R.drawable.ic_white_play);
        }
        if (isMute) {
            img_mute.setImageResource(R.drawable.ic_mic_off_black_24dp);
        } else {
            img_mute.setImageResource(R.drawable.ic_white_mute);
        }

        // Pause sends PAUSE and stops the ticker; resume sends RESUME and restarts it with TIMER
        // kept, so elapsed time continues.
        img_pause.setOnClickListener(v -> {
            if (isRecording) {
                if (!isPause) {
                    //pause
                    mCloseBtn.setVisibility(View.VISIBLE);
                    img_pause.setImageResource(R.drawable.ic_white_play);
                    startService(ScreenShareService.getRecordConfigIntent(this, "PAUSE", -1, null));
                    isPause = true;
                    isTimer = true;
                } else {
                    //play
                    mCloseBtn.setVisibility(View.INVISIBLE);
                    img_pause.setImageResource(R.drawable.ic_white_vertical_pause);
                    isPause = false;
                    isTimer = false;
                    startService(ScreenShareService.getRecordConfigIntent(this, "RESUME", -1, null));
                    startTimer();
                }
            }
        });
        // The same text starts a recording (after the storage check and consent) or stops one,
        // switching its label.
        txt_recording.setOnClickListener(v -> {
            if (!isRecording) {
                mCloseBtn.setVisibility(View.INVISIBLE);
                isPause = false;
                isTimer = false;
                startRecording();
                txt_recording.setText(R.string.stop);
            } else {
                mCloseBtn.setVisibility(View.VISIBLE);
                txt_recording.setText(R.string.recording);
                stopRecording();
            }

        });
        img_mute.setOnClickListener(v -> {
            if (!isMute) {
                img_mute.setImageResource(R.drawable.ic_mic_off_black_24dp);
                setMicMuted(true);
                isMute = true;
            } else {
                img_mute.setImageResource(R.drawable.ic_white_mute);
                setMicMuted(false);
                isMute = false;
            }

        });
    }
    private void hideAnnotateOptions() {
        if (annotate_options != null && annotate_options.isShowing()) {
            annotate_options.dismiss();
        }
    }
    /**
     * Builds a new annotate popup on each call, after closing other tools, places it centred above
     * the annotate icon and applies the saved pen thickness, opacity and colour.
     */
    public void showAnnotateOptions() {
        disableOptions(mAnnotateImageView);
        enableAnnotate();
        Rect location = new Rect();
        mAnnotateImageView.getGlobalVisibleRect(location);
        LayoutInflater layoutInflater =(LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View anotate_popupLayout = layoutInflater.inflate(R.layout.layout_annotate_option, null);
        annotate_options = new PopupWindow(anotate_popupLayout, WRAP_CONTENT, WRAP_CONTENT, true);
        annotate_options.setContentView(anotate_popupLayout);
        annotate_options.setTouchable(true);
        annotate_options.setOutsideTouchable(false);
        annotate_options.setFocusable(false);

        anotate_popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        annotationViewHeight = anotate_popupLayout.getMeasuredHeight();
        Log.d(TAG, "Annotation image width : " + mAnnotateImageView.getWidth());

        annotate_options.showAtLocation(anotate_popupLayout, Gravity.TOP | Gravity.LEFT,
                                        location.left + (mAnnotateImageView.getWidth() / 2) - anotate_popupLayout.getMeasuredWidth() / 2,
                                        location.top - annotationViewHeight - 20);

        mImgEraser = anotate_popupLayout.findViewById(R.id.img_eraser);
        mTxtClear = anotate_popupLayout.findViewById(R.id.txt_clear);
        mImgPen = anotate_popupLayout.findViewById(R.id.img_pen);
        mImgHighLiter = anotate_popupLayout.findViewById(R.id.img_highlighter);

        int mDrawPaintColor = pref.getInt(PEN_COLOR, Color.RED);
        int mDrawPaintThickness = pref.getInt(PEN_THICKNESS, 10);
        int mDrawPaintOpacity = pref.getInt(OPACITY, 102);

        customDrawView.setLineWidth(mDrawPaintThickness);
        customDrawView.setAlpha(mDrawPaintOpacity);
        customDrawView.setCurrentColor(mDrawPaintColor);

        // Clear does anything only when paths exist, and then asks for confirmation.
        mTxtClear.setOnClickListener(v -> {
            if (customDrawView.getDrawPaths().size() > 0) {
                mTxtClear.setTextColor(getResources().getColor(R.color.background_btn_live));
                mImgEraser.setImageResource(R.drawable.ic_white_eraser);
                mImgPen.setImageResource(R.drawable.ic_white_pen);
                mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
                showAlertForClear();
            }

        });
        mImgEraser.setOnClickListener(v -> {

            if (customDrawView.getDrawPaths().size() > 0) {
                mImgEraser.setImageResource(R.drawable.ic_green_eraser);
                mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
                mImgPen.setImageResource(R.drawable.ic_white_pen);
                mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
                if (customDrawView.eraseDraw()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);
                }
            }
        });
        // Pen and highlighter buttons both open the pen popup; isPenView decides which settings it
        // shows and saves.
        mImgPen.setOnClickListener(v -> {
            isPenView = true;
            showPenView();
            customDrawView.setPenView(true);
            mImgPen.setImageResource(R.drawable.ic_green_pen);
            mImgEraser.setImageResource(R.drawable.ic_white_eraser);
            mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
            mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
        });
        mImgHighLiter.setOnClickListener(v -> {
            isPenView = false;
            showPenView();
            customDrawView.setPenView(false);
            mImgPen.setImageResource(R.drawable.ic_white_pen);
            mImgEraser.setImageResource(R.drawable.ic_white_eraser);
            mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
            mImgHighLiter.setImageResource(R.drawable.ic_green_highlighter);
        });
    }
    /**
     * Builds a new pen popup each time; colorViews keeps the colour buttons of every popup built
     * so far, and updateUiColorBackground clears the backgrounds of all of them.
     */
    public void showPenView() {
        enableAnnotate();
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupLayout = layoutInflater.inflate(R.layout.pen_color_options, null);
        popupWindow_pen = new PopupWindow(popupLayout, WRAP_CONTENT, WRAP_CONTENT, true);
        popupWindow_pen.setContentView(popupLayout);
        popupWindow_pen.setTouchable(true);
        popupWindow_pen.setOutsideTouchable(true);
        popupWindow_pen.setFocusable(false);
        SeekBar thicknessbar = (SeekBar) popupLayout.findViewById(R.id.thickness);
        SeekBar opacitybar = (SeekBar) popupLayout.findViewById(R.id.opacity);
        TextView txtOpacity = popupLayout.findViewById(R.id.txtOpacity);
        ImageView btnRed = popupLayout.findViewById(R.id.btnRed);
        ImageView btnGreen = popupLayout.findViewById(R.id.btnGreen);
        ImageView btnBlue = popupLayout.findViewById(R.id.btnBlue);
        ImageView btnWhite = popupLayout.findViewById(R.id.btnWhite);
        ImageView btnYellow = popupLayout.findViewById(R.id.btnYellow);
        ImageView btnBlack = popupLayout.findViewById(R.id.btnBlack);
        colorViews.add(btnRed);
        colorViews.add(btnGreen);
        colorViews.add(btnBlue);
        colorViews.add(btnWhite);
        colorViews.add(btnYellow);
        colorViews.add(btnBlack);

        int mPaintThicknessProgress = pref.getInt(PEN_THICKNESS, 8);
        int mHighLiterPaintThickness = pref.getInt(HIGHLITER_THICKNESS, 55);
        int mDrawPaintOpacity = pref.getInt(OPACITY, 102);

        thicknessbar.setProgress(mPaintThicknessProgress);
        opacitybar.setProgress(mDrawPaintOpacity);
        int mDrawPaintColor;
        Rect location = new Rect();

        mAnnotateImageView.getGlobalVisibleRect(location);
        Log.d(TAG, "PopupLayout width: " + popupLayout.getMeasuredWidth());
        Log.d(TAG, "PopupLayout height: " + popupLayout.getMeasuredHeight());
        // Pen thickness runs 1–140 (the minimum is set only on API 26 and later) at full opacity
        // with the opacity bar hidden; the highlighter uses 10–280 and its saved opacity.
        if (isPenView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                thicknessbar.setMin(1);
            }
            thicknessbar.setMax(140);
            thicknessbar.setProgress(mPaintThicknessProgress);
            mDrawPaintColor = pref.getInt(PEN_COLOR, Color.RED);
            opacitybar.setVisibility(View.GONE);
            txtOpacity.setVisibility(View.GONE);
            customDrawView.setLineWidth(mPaintThicknessProgress);
            customDrawView.setAlpha(ALPHA);
            customDrawView.setCurrentColor(mDrawPaintColor);

            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Placed above the annotate popup: its top is the icon's top minus its own height, the
            // annotate popup's height and 40 px.
            popupWindow_pen.showAtLocation(popupLayout, Gravity.NO_GRAVITY,
                    location.left + (mAnnotateImageView.getWidth() / 2) - popupLayout.getMeasuredWidth() / 2,
                                            location.top - (popupLayout.getMeasuredHeight() + annotationViewHeight + 40));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                thicknessbar.setMin(10);
            }
            thicknessbar.setMax(280);
            thicknessbar.setProgress(mHighLiterPaintThickness);
            mDrawPaintColor = pref.getInt(HIGHLITER_COLOR, Color.RED);
            customDrawView.setLineWidth(mHighLiterPaintThickness);
            customDrawView.setAlpha(mDrawPaintOpacity);
            customDrawView.setCurrentColor(mDrawPaintColor);

            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            popupWindow_pen.showAtLocation(popupLayout, Gravity.NO_GRAVITY,
                    location.left + (mAnnotateImageView.getWidth() / 2) - popupLayout.getMeasuredWidth() / 2,
                                            location.top - (popupLayout.getMeasuredHeight() + annotationViewHeight + 40));
        }

        final Drawable border = getResources().getDrawable(R.drawable.border_bg, null);
        GradientDrawable redColor = (GradientDrawable) btnRed.getDrawable();
        GradientDrawable greenColor = (GradientDrawable) btnGreen.getDrawable();
        GradientDrawable blueColor = (GradientDrawable) btnBlue.getDrawable();
        GradientDrawable yellowColor = (GradientDrawable) btnYellow.getDrawable();
        GradientDrawable whiteColor = (GradientDrawable) btnWhite.getDrawable();
        GradientDrawable blackColor = (GradientDrawable) btnBlack.getDrawable();

        redColor.setColor(Color.RED);
        greenColor.setColor(Color.GREEN);
        blueColor.setColor(Color.BLUE);
        yellowColor.setColor(Color.YELLOW);
        whiteColor.setColor(Color.WHITE);
        blackColor.setColor(Color.BLACK);

        btnRed.setBackground(null);
        btnGreen.setBackground(null);
        btnBlue.setBackground(null);
        btnWhite.setBackground(null);
        btnYellow.setBackground(null);
        btnBlack.setBackground(null);

        // select the color button which is selected previous time.
        if (mDrawPaintColor == Color.RED) {
            btnRed.setBackground(border);
        } else if (mDrawPaintColor == Color.GREEN) {
            btnGreen.setBackground(border);
        } else if (mDrawPaintColor == Color.BLUE) {
            btnBlue.setBackground(border);
        } else if (mDrawPaintColor == Color.YELLOW) {
            btnYellow.setBackground(border);
        } else if (mDrawPaintColor == Color.WHITE) {
            btnWhite.setBackground(border);
        } else if (mDrawPaintColor == Color.BLACK) {
            btnBlack.setBackground(border);
        }
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.RED;
                updateUiColorBackground(btnRed, border, SELECTED_COLOR);
            }
        });
        btnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.GREEN;
                updateUiColorBackground(btnGreen, border, SELECTED_COLOR);
            }
        });
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.BLUE;
                updateUiColorBackground(btnBlue, border, SELECTED_COLOR);
            }
        });
        btnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.WHITE;
                updateUiColorBackground(btnWhite, border, SELECTED_COLOR);
            }
        });
        btnYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.YELLOW;
                updateUiColorBackground(btnYellow, border, SELECTED_COLOR);
            }
        });
        btnBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.BLACK;
                updateUiColorBackground(btnBlack, border, SELECTED_COLOR);

            }
        });

        thicknessbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Thickness is applied and saved when the thumb is released, under the pen or
            // highlighter key.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                customDrawView.setLineWidth(seekBar.getProgress());
                editor = pref.edit();
                if (isPenView) {
                    editor.putInt(PEN_THICKNESS, seekBar.getProgress()).commit();
                } else {
                    editor.putInt(HIGHLITER_THICKNESS, seekBar.getProgress()).commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        opacitybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Opacity is applied and saved only for the highlighter.
                if (!isPenView) {
                    customDrawView.setAlpha(seekBar.getProgress());
                    editor = pref.edit();
                    editor.putInt(OPACITY, seekBar.getProgress()).commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });



    }

    /**
     * Reuses the one dialog made in getReferences, giving it new content on every call.
     */
    public void showAlertForClear() {
        View view = getLayoutInflater().inflate(R.layout.layout_clear_annotations, null);
        mClearAnnotationsDialog.setContentView(view);
        mClearAnnotationsDialog.show();

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClearAnnotationsDialog.dismiss();
                mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
            }
        });
        view.findViewById(R.id.btn_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDrawView.clearDrawing();
                mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
                mClearAnnotationsDialog.dismiss();
            }
        });
    }


    /**
     * Applies the colour, marks only the chosen button and saves the colour under the pen or
     * highlighter key.
     */
    public void updateUiColorBackground(View view, Drawable drawable, int colorToSTore) {
        customDrawView.setCurrentColor(colorToSTore);
        for (View v : colorViews) {
            if (v.equals(view)) {
                v.setBackground(drawable);
            } else
                v.setBackground(null);
        }
        editor = pref.edit();

        if (isPenView) {
            editor.putInt(PEN_COLOR, colorToSTore);
        } else
            editor.putInt(HIGHLITER_COLOR, colorToSTore);

        editor.commit();
    }


    public void getOneDriveLoginAndDisplay(String folderId) {
        mCameraScreenPresenter.getOneDriveFiles(folderId);
    }

    @Override
    public void showFavoriteFromMyDrive(ArrayList<Object> favoriteFromMyDrive) {
    }

    /**
     * HH is the 24-hour clock, so 13:05:09 formats as 130509 and 01:05:09 as 010509. Uses the
     * default locale and time zone.
     */
    public String getDateTime() {
        // The pattern gives day, month and year, then hours, minutes and seconds, so names only
        // differ per second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Maps recording_quality 0, 1 and 2 to a bit rate sent to the service as QUALITY; any other
     * value gets the same rate as 1.
     */
    public int getBitRateOfVideoQuality() {
        switch (pref.getInt("recording_quality", 1)) {
            case 0:
                return 1228800;
            case 1:
                return 1536000;
            case 2:
                return 4096000;
        }
        return 1536000;
    }

    /**
     * Each quality level uses one profile when the device has it and a fallback otherwise; an
     * unknown value returns whatever profile this field held before, null at first.
     */
    public CamcorderProfile getVideoQuality() {

        switch (pref.getInt("recording_quality", 1)) {
            case 0:
                if (CamcorderProfile.hasProfile(4))
                    camcorderProfile = CamcorderProfile.get(4);
                else
                    camcorderProfile = CamcorderProfile.get(6);
                break;
            case 1:
                if (CamcorderProfile.hasProfile(5))
                    camcorderProfile = CamcorderProfile.get(5);
                else
                    camcorderProfile = CamcorderProfile.get(0);
                break;
            case 2:
                if (CamcorderProfile.hasProfile(6))
                    camcorderProfile = CamcorderProfile.get(6);
                else
                    camcorderProfile = CamcorderProfile.get(1);
                break;
        }


        return camcorderProfile;
    }

    /**
     * Maps recording_format to the extension sent as FORMAT; an unknown value gives an empty
     * string.
     */
    public String getVideoFormat() {
        switch (pref.getInt("recording_format", 0)) {
            case 0:
                return ".mp4";
            case 1:
                return ".mov";
            case 2:
                return ".3gp";
            default:
                return "";
        }

    }

    /**
     * Returns a new, filtered bitmap; a quarter turn swaps its size, so 1280×720 becomes 720×1280.
     */
    public Bitmap rotateBitmap(Bitmap toTransform, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        toTransform = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
                toTransform.getHeight(), matrix, true);
        return toTransform;
    }


    // Renders the given frame behind the overlay and captures the whole layout as one bitmap
    private Bitmap captureScreenView(Bitmap bitmap) {

        // Must run on the main thread: the frame is shown beneath the annotation overlay, the crop
        // overlay is turned off, and the whole frame layout is drawn to its cache; the cache is
        // copied because it is destroyed right after, and the frame view is hidden again.
        imgVideo.setVisibility(View.VISIBLE);
        imgVideo.setImageBitmap(bitmap);
        mCropImageView.setShowCropOverlay(false);
        parentFrameLayout.setDrawingCacheEnabled(true);
        parentFrameLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        parentFrameLayout.buildDrawingCache();
        Bitmap bitmap1 = Bitmap.createBitmap(parentFrameLayout.getDrawingCache());
        parentFrameLayout.setDrawingCacheEnabled(false);
        parentFrameLayout.destroyDrawingCache();
        imgVideo.setVisibility(View.GONE);
        return bitmap1;

    }

    /**
     * Maps 0–100 onto the range: progress / 100 × range length + range start, truncated. A
     * zero-length range returns the progress unchanged.
     */
    private int convertValueToRange(int storeValue, int[] range) {
        int rangeLength;
        int result;

        rangeLength = Math.abs(range[1] - range[0]);

        if (rangeLength > 0) {
            result = (int) (storeValue / 100F * rangeLength) + range[0];
        } else {
            result = storeValue;
        }

        return result;
    }

    /**
     * Inverse of convertValueToRange, (value − start) × 100 / length truncated; a zero-length
     * range returns the value unchanged.
     */
    private int convertValueToAbsRange(int dbValue, int[] range) {
        int rangeLength;
        int moveValue;
        int result;

        rangeLength = Math.abs(range[1] - range[0]);

        if (rangeLength > 0) {
            moveValue = dbValue - range[0];
            result = (int) (moveValue * 100F / rangeLength);
        } else {
            result = dbValue;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_PERMISSION is handled, and only the first result is checked.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {

            if (!isDialogFragment && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocalFilesData();
            } else if (isDialogFragment && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SelectFilesDialogFragment splitScreenLocalFileInfo = new SelectFilesDialogFragment(this,
                        "DCIM", this, mAllFilesFromDefaultDriveList, mCameraScreenPresenter);
                mSelectFilesCallback = splitScreenLocalFileInfo.getSelectedFilesCallback();
                splitScreenLocalFileInfo.show(manager, "fragment_dialog_display");
            }
        }
    }

    @Override
    public void exitFullscreen() {
        // Leaves setting mode first, then leaves the screen.
        isSettingMode = false;
        onBackPressed();
    }

    @Override
    public void startSettingMode() {
        isSettingMode = true;
    }

    /**
     * The dialog cannot be cancelled; its button leaves the screen, and dismissDialogRunnable does
     * the same after 8 seconds unless onStop removes it.
     */
    private void showErrorDialog(String title, String done) {
        mAlertMsgDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_alert_msg_dialog, null);
        mAlertMsgDialog.setContentView(dialogView);
        mAlertMsgDialog.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.txt_modal_message)).setText(title);

        Button btnDone = (Button) dialogView.findViewById(R.id.btn_done);
        btnDone.setText(done);
        btnDone.setOnClickListener(v -> {
            onBackPressed();

        });
        mAlertMsgDialog.show();

        mHandler.postDelayed(dismissDialogRunnable, 8000);
    }

    /**
     * Clicks every other tool that is selected; for annotate, record, snipping and focus this runs
     * their deselect branch, while the screenshot listener does nothing when selected, so its icon
     * waits for saveScreenShot. Freeze, split screen and rotate are left alone.
     */
    private void disableOptions(View view) {

        if (view != null) {

            if (mAnnotateImageView != null && mAnnotateImageView.isSelected() && view != mAnnotateImageView) {
                mAnnotateImageView.performClick();
            }
            if (mScreenshotImageView != null && mScreenshotImageView.isSelected() && view != mScreenshotImageView) {
                mScreenshotImageView.performClick();
            }
            if (mRecordImageView != null && mRecordImageView.isSelected() && view != mRecordImageView) {
                mRecordImageView.performClick();
            }
            if (mSnippingImageView != null && mSnippingImageView.isSelected() && view != mSnippingImageView) {
                mSnippingImageView.performClick();
            }
            if (mFocusScreenImageView != null && mFocusScreenImageView.isSelected() && view != mFocusScreenImageView) {
                mFocusScreenImageView.performClick();
            }
        }

    }

    /**
     * Wi‑Fi only: shows the reconnect dialog and retries on a new thread with a fresh listener,
     * since the old one invalidated itself on disconnect; success restarts the stream, failure
     * offers to leave.
     */
    private void reconnectToCameraAsync() {
        if (mCurrentlyConnectedWifiCamera == null) {
            return;
        }
        if (!mReconnectDialog.isShowing()) {
            mReconnectDialog.show();
        }
        mCameraListener = new CameraListener();

        new Thread(() -> {
            if (!tryToConnectToCamera(
                    mCurrentlyConnectedWifiCamera,
                    mCameraListener,
                    3 /* retries after the first attempt */,
                    1.5F /* growth factor of the wait, which starts at 3 seconds */)) {

                mUiHandler.post(() -> {
                    mReconnectDialog.dismiss();
                    showReconnectFailedDialog();
                });

            } else {
                mUiHandler.post(() -> {
                    restartWiFiPlayer();
                    mReconnectDialog.dismiss();
                });
            }
        }).start();
    }

    private boolean tryToConnectToCamera(
            WiFiCamera camera,
            CameraListener cameraListener,
            int attemptCount,
            float timeMultiplier) {
        // Up to four connect attempts; each socket error waits and grows the wait by 1.5: 3000,
        // 4500, 6750, then 10125 ms, up to 24,375 ms in all. Any other error ends the attempts at
        // once.
        long sleepInMilliSeconds = 3000;
        for (int i = attemptCount; i >= 0; --i) {
            WirelessCamera.ConnectResult result = camera.connectAsAdmin(cameraListener);
            if (result == WirelessCamera.ConnectResult.SUCCESS) {
                return true;
            } else if (result == WirelessCamera.ConnectResult.ERROR_SOCKET) {
                waitInMilliSeconds(sleepInMilliSeconds);
                sleepInMilliSeconds *= timeMultiplier;
            } else {

                return false;
            }
        }
        return false;
    }

    /**
     * An interrupted sleep is ignored and the next attempt follows at once.
     */
    private static void waitInMilliSeconds(long sleepInMilliSeconds) {
        try {
            Thread.sleep(sleepInMilliSeconds);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Each listener is single-use: after a disconnect or invalidate every callback is ignored,
     * which is why reconnecting creates a new one.
     */
    private class CameraListener implements WirelessCamera.Listener, WirelessCamera.GetBatteryStsCmdListener {
        private AtomicBoolean mIsValid = new AtomicBoolean(true);
        private AtomicBoolean mExpectReconnection = new AtomicBoolean(false);

        public CameraListener() {
        }

        /**
         * Set by expectReconnection.
         */
        public void setExpectReconnection() {
            mExpectReconnection.set(true);
        }

        public void invalidate() {
            mIsValid.set(false);
        }

        @Override
        public void onDisconnected(Throwable e) {
            // Only the first disconnect acts; the reconnect runs on the main thread and is skipped
            // if the activity is gone.
            if (!mIsValid.get())
                return;
            mIsValid.set(false);

            mUiHandler.post(() -> {
                if (!mIsActivityLive) {
                    return;
                }
                reconnectToCameraAsync();
            });

        }

        @Override
        public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response response) {
            if (!mIsValid.get())
                return;

            // Re-sent as a local broadcast so mUpdateReceiver can update the freeze icon.
            Intent intent = new Intent("com.alnorex.sphere3.ACTION_UPDATE");
            intent.putExtra("exposure_value", response.exposure);
            intent.putExtra("brightness_value", response.brightness);
            intent.putExtra("contrast_value", response.contrast);
            intent.putExtra("freeze_value", response.freezeStatus);
            LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
        }

        @Override
        public void onGetBatteryStsCmdResponse(GetBatteryStsCmd.Response response) {
            if (!mIsValid.get())
                return;

            // Battery updates are applied on the main thread and only while the activity is live.
            mUiHandler.post(() -> {
                if (!mIsActivityLive) {
                    return;
                }
                updateBattery(response);
            });
        }
    }

    private void showReconnectFailedDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_positive, null);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.show();
        ((TextView) view.findViewById(R.id.txt_title)).setText(R.string.oops_title);
        ((TextView) view.findViewById(R.id.txt_message)).setText(R.string.resolution_reconnect_camera_message);
        ((Button) view.findViewById(R.id.btn_positive)).setText(R.string.ok);
        // The dialog's only button closes it and leaves the screen.
        view.findViewById(R.id.btn_positive).setOnClickListener(view1 -> {
            dialog.dismiss();
            onBackPressed();
        });
    }

    @Override
    public void expectReconnection() {
        // Marks the listener, shows the same reconnect dialog that reconnectToCameraAsync later
        // dismisses, and stops the stream.
        if (mCameraListener == null) {
            return;
        }
        mCameraListener.setExpectReconnection();
        mReconnectDialog.show();
        stopWiFiPlayer();
    }

    private void updateBattery(GetBatteryStsCmd.Response response) {
        // Only statuses 1–4 change the indicator. Other values, and a failed query (null), leave
        // it as it was.
        if (response != null && response.batteryStatus.respVal() > 0 &&
                response.batteryStatus.respVal() <= 4) {

            // Status 4 uses the same lowest-battery drawable as 3 but with the blink animation;
            // statuses 1–3 cancel any running blink.
            batteryLevel.setVisibility(View.VISIBLE);

            switch (response.batteryStatus.respVal()) {
                case 1:
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_full));
                    if (batteryLevel.getAnimation() != null)
                        batteryLevel.getAnimation().cancel();
                    break;
                case 2:
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_low));
                    if (batteryLevel.getAnimation() != null)
                        batteryLevel.getAnimation().cancel();
                    break;
                case 3:
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_lowest));
                    if (batteryLevel.getAnimation() != null)
                        batteryLevel.getAnimation().cancel();

                    break;
                case 4:
                    batteryLevel.setDrawingCacheEnabled(true);
                    batteryLevel.setAnimation(myFadeInAnimation);
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_lowest));

                    break;

            }
        }
    }


    /**
     * Low Storage Hint
     *
     * @param isSaveVideoAfterDismiss whether to notify the user that the video file was saved after dismiss
     */
    private void showLowStorageHint(boolean isSaveVideoAfterDismiss) {
        Log.d(TAG, "Show Low Storage Hint");

        AlertDialog.Builder builder;

        // API 21 and later use the Material alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.record));
        builder.setMessage(getString(R.string.recording_low_storage));
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // When a running recording was cut short, the saved message follows once the hint
                // is dismissed.
                if (isSaveVideoAfterDismiss) {
                    showSaveVideoMsg();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Get Memory Available Size
     *
     * @return size in byte
     */
    @SuppressWarnings("deprecation")
    private long getAvailableStorageSize() {
        // Measures the partition holding Environment.getDataDirectory(); both callers compare the
        // result with 600,000,000 bytes.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getAvailableBytes();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        }

        Log.d(TAG, "available storage : " + (bytesAvailable / 1000000) + "MB");

        return bytesAvailable;
    }


    /**
     * Builds the sound pool once, with a single stream on the music stream type; later calls keep
     * the existing pool.
     */
    final void createSoundPool() {

        if (soundPool == null) {
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();

            soundPoolBuilder.setMaxStreams(1);

            AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();
            audioBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            soundPoolBuilder.setAudioAttributes(audioBuilder.build());

            soundPool = soundPoolBuilder.build();
        }

    }
}
