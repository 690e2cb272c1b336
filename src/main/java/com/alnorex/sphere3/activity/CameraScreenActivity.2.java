package com.alnorex.sphere3.activity;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.fragment.SettingsDialogFragment;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.Rotation;
import com.alnorex.sphere3.player.ZoomLayout;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.util.Permissions;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback, SplitScreenAdapterCallback, DisplaySettingsCallback
        , TimerCallback {

    public LinearLayout mSelectedFilesLayout;
    public TextView txtTimerView;
    /**
     * Static, so the last captured frame outlives this activity instance and is shared by every
     * instance.
     */
    public static Bitmap mCapturedScreen = null;
    ArrayList<Object> mSplitScreenAdapterList;
    ArrayList<String> mToolBarItems;


    Context mContext;
    CustomDrawView customDrawView;
    private View splitScreenView;
    private PopupWindow splitscreen_popupWindow, recordOptions_popupWindow;
    private MediaProjectionManager mProjectionManager;


    private Button btnStopRecordingTimer;
    private LinearLayout mToolBarLayout, mFullScreenLayout;
    private ImageView mImgcollapse, mSettings;
    private CameraScreenPresenter mCameraScreenPresenter;
    private LayoutInflater mInflater;
    private ProgressDialog mLoadingDialog;
    private Dialog mClearAnnotationsDialog;
    private ImageView mCloseBtn;

    Button mBtnStartStop;
    private Button mBtnPlayPause;
    private TextView mTxtTimerCount;
    private int timerMinutesValue;
    private int timerSecondsValue;
    LinearLayout linearLayoutTimerView;
    CropImageView mCropImageView;
    private Button btnCaptureCropImage;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private SpliScreenSelectFilesCallback mSelectFilesCallback;
    private ArrayList<Object> mSplitScreenSelectedTemp;
    private boolean mCouldCapture;

    private ArrayList<Object> mAllFilesFromDefaultDriveList;


    private Animation myFadeInAnimation;
    ImageView imgVideo, batteryLevel;
    FrameLayout parentFrameLayout;

    SharedPreferences pref;
    private Bitmap bitmap;
    private FrameLayout mCameraRootLayout = null;
    private ZoomLayout mUsbZoomLayout = null;

    // UVC library related
    private DiscoveredCamera mCurrentlyConnectedCamera;
    public static final String TAG = CameraScreenActivity.class.getSimpleName();
    private UsbCamera mCurrentlyConnectedUSBCamera;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private UVCCameraHandler mCameraHandler;
    private FragmentManager manager;
    private Handler mUiHandler;
    private View mUSBView;
    private AVerVideoPlayer mAVerVideoPlayer;
    private CameraViewInterface mUVCCameraView;


    ArrayList<String> mTabList;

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

        // Mode 0 is Context.MODE_PRIVATE.
        pref = this.getApplicationContext().getSharedPreferences("MyPref", 0);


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

        // Favourite data loads on a separate thread, so getReferences returns before it finishes.
        Thread LoadData = new Thread(this::getFavouriteData);
        LoadData.start();


        btnCaptureCropImage.setOnClickListener(view -> {

            if (mCropImageView.isShowCropOverlay()) {
                // The crop button, settings button and preview setup all read
                // mCurrentlyConnectedCamera, so it must be set before getReferences runs and
                // before any click.
                if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
                    // WiFi Camera
                    mCouldCapture = false;

                    // Rotation and view size are read at click time, so the frame is sized for the
                    // state when the user pressed capture, not when the callback runs.
                    final Rotation snapshotRotation = mAVerVideoPlayer.getRotationDegree();
                    final int videoWidth = mAVerVideoPlayer.getViewWidth();
                    final int videoHeight = mAVerVideoPlayer.getViewHeight();

                    mAVerVideoPlayer.taskShotPic(bm -> {
                        // The snapshot callback may arrive off the UI thread, so the view changes
                        // and the crop are posted to mUiHandler.
                        mUiHandler.post(() -> {
                            Bitmap sbm = bm;
                            // A 90 or 270 degree rotation swaps the axes, so the shot is scaled to
                            // height by width. For example, a 1920x1080 view rotated 90 degrees
                            // gives a 1080x1920 bitmap. At 0 or 180 degrees the frame is used as
                            // delivered.
                            if (snapshotRotation.degree() % 180 == 90) {
                                Bitmap tbm = Bitmap.createScaledBitmap(bm, videoHeight, videoWidth, false);
                                sbm = tbm;
                            }

                            // The capture button stays hidden only while captureScreenView runs,
                            // and is shown again before cropping.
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
                    // The USB screenshot is read a fixed 1000 ms after captureScreenShot is
                    // requested, not from a completion callback. A slower camera could return an
                    // older screenshot.
                    new Handler().postDelayed((Runnable) () -> {
                        // Only a positive view rotation is applied to the screenshot. Zero or
                        // negative rotation uses the raw screenshot.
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

        btnStopRecordingTimer.setOnClickListener(view -> {
            recordOptions_popupWindow.dismiss();
            stopRecording();
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // The order of this list is the default toolbar order.
        mTabList = new ArrayList<>();
        mTabList.add("Freeze");
        mTabList.add("Annotate");
        mTabList.add("Screenshot");
        mTabList.add("Record");
        mTabList.add("Snipping");
        mTabList.add("Focus");
        mTabList.add("Splitscreen");
        mTabList.add("Rotate");

        ArrayList<String> arrayListTemp = CameraScreenSharedPref.instance(mContext).getToolBarSelectedItems();

        // A saved toolbar selection takes precedence. On first use the full default list is shown
        // and persisted, so later launches take the saved branch.
        if (arrayListTemp != null) {
            mToolBarLayout.removeAllViews();
            addTabs(arrayListTemp);
        } else {
            addTabs(mTabList);
            CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(mTabList);
        }


        mImgcollapse.setOnClickListener(new View.OnClickListener() {
            // Per-listener state: true means the toolbar is currently expanded.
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

        // Removes any settings dialog left under the same tag used by show(), so a stale instance
        // is not displayed alongside a new one.
        Fragment frag = manager.findFragmentByTag("fragment_dialog_display");
        if (frag != null) {
            manager.beginTransaction().remove(frag).commit();
        }

        mSettings.setOnClickListener(view -> {
            // Disabled at once so repeated taps cannot open several settings dialogs.
            mSettings.setEnabled(false);
            SettingsDialogFragment dialogDisplay = new SettingsDialogFragment();
            // Every non-WiFi type is handed the USB camera.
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
            mUSBView = (View) findViewById(R.id.usb_camera_view);
            mUVCCameraView = (CameraViewInterface) mUSBView;

            // Camera video feed is set according to the aspect ratio of the camera
            // For F70W camera
            if (mCurrentlyConnectedUSBCamera.getCameraModel().equals(CameraModel.F70W)) {
                // 1.77777779f is 16:9 (16 / 9 = 1.7778). USB models not listed here keep the
                // view's default ratio.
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

    private void startWiFiPreview() {
        // Streaming starts 500 ms later. The camera type is checked again when the delayed task
        // runs.
        mUiHandler.postDelayed(() -> {
            if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
                startStreamingPlayer();
                mCouldCapture = true;
            }
        }, 500);
    }

    private void startUsbPreview() {
        // The camera is opened before the preview. The preview surface is fetched 250 ms later,
        // once the texture view can supply it.
        mCameraHandler.open(mCurrentlyConnectedUSBCamera.getUsbControlBlock());
        mUiHandler.postDelayed(() -> {
            SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
            mCameraHandler.startPreview(new Surface(st));
            mCurrentlyConnectedUSBCamera.triggerUpdateInfoCommand();
            // The resolution check is posted behind the current task, so it runs after the preview
            // and the info update have been triggered.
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
                // If the camera's resolution string differs from its corrected form, the player is
                // restarted with the corrected value. That value is then stored per camera model
                // and set on the camera, so later reads agree.
                if (!currentResolution.equals(correctedResolution)) {
                    Log.e(TAG, "Resolution = (5) " + correctedResolution);
                    restartUsbPlayer(correctedResolution);
                    // Here, we must save the resolution in shared preferences and set it thereafter
                    CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), correctedResolution);
                    mCurrentlyConnectedUSBCamera.setResolution(correctedResolution);
                }
            });
            // Capture is enabled as soon as the preview starts, before the posted resolution check
            // has run.
            mCouldCapture = true;
        }, 250);
    }

    private void resetUSBCamera() {
        // This does nothing if no handler exists. Otherwise the preview is stopped before the
        // camera is closed, then the full open-and-preview sequence runs again.
        if (mCameraHandler != null) {
            mCameraHandler.stopPreview();
            mCameraHandler.close();
            startUsbPreview();
        }
    }

    private void getLocalFilesData() {
        File[] files = AppPath.defaultMediaFolder().listFiles();
        Bitmap bitmapFile = null;

        for (File file : files) {
            if (file.isFile()) {
                // Reset for each file, so a non-image entry gets a null thumbnail instead of the
                // previous image's.
                bitmapFile = null;
                String getFileType = FileUtils.checkFileMimeType(file.getAbsolutePath());

                if ((getFileType != null) && getFileType.equals("image")) {
                    bitmapFile = BitmapFactory.decodeFile(file.getPath());
                    // Image thumbnails are cut to exactly 400x400 for the file list.
                    bitmapFile = ThumbnailUtils.extractThumbnail(bitmapFile, 400, 400);

                }

                // Every regular file is listed, whether or not it is an image. Entries build up
                // across calls, because the list is only created in getReferences.
                mAllFilesFromDefaultDriveList.add(new LocalDriveFileModel(file.getName(), bitmapFile, file.getPath(), true, null, null, getFileType, file.getParent()));
            }
        }
        // The callback fires only when at least one file was found and a callback is registered.
        if (mAllFilesFromDefaultDriveList.size() > 0) {
            if (mSelectFilesCallback != null)
                mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, null, null);
        }
    }

    private boolean requestPermission() {
        // From API 33 the granular media permissions replace the storage ones. Both branches use
        // request code 100.
        if (Build.VERSION.SDK_INT >= 33) {
            if (Permissions.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO))
                return true;
            else {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 100);
                // False means a request was just issued, and the answer arrives asynchronously in
                // the permission result.
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Permissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                return true;
            else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return false;
            }
        } else {
            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            return true;
        }
    }


    private void getFavouriteData() {

        String defaultDrive = SignInSharedPref.instance(mContext).getDefaultDrive();
        // A missing preference is treated as local login. Values outside the three cases fall
        // through and load nothing.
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

                        // Google Drive favourites are fetched 2000 ms after checkSignedIn, on the
                        // Timer's own thread rather than the UI thread.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                mCameraScreenPresenter.getFavoriteFromGdrive();
                            }
                        };
                        timer.schedule(task, 2000);


                    } else {
                        // If there is no stored Drive account or sign-in flag, the Gmail sign-in
                        // options are shown instead of loading data.
                        GsuiteLogin sLogin = new GsuiteLogin(this);
                        sLogin.setGsuiteClient();
                        sLogin.showSignInOptionWithGmail();
                    }
                }
                break;
            case "microsoftLogin":
                getLocalFavoriteDataFromDB("microsoftLogin");
                break;
            case "localLogin":
                getLocalFavoriteDataFromDB("localLogin");
                break;
        }
    }


    private void setFocus() {
        // The USB camera is checked first. If both cameras are set, only USB autofocus is wired.
        if (mCurrentlyConnectedUSBCamera != null) {
            if (mUsbZoomLayout != null) {
                mUsbZoomLayout.setOnLongClickListener(v -> {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                    // Returning false leaves the long press unconsumed, so other handlers still
                    // receive it.
                    return false;
                });
            }
        } else if (mCurrentlyConnectedWifiCamera != null) {
            mAVerVideoPlayer.setOnLongClickDelegate(v -> {
                try {
                    // A failed autofocus command is ignored and not shown to the user.
                    mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                } catch (IOException ignore) {
                }
                return false;
            });
        }
    }

    private void hideOrDisplayTimer() {
        LinearLayout timerLayout = findViewById(R.id.layout_count_down_timer);
        // Visibility follows the stored timer setting. The current minute and second fields are
        // reapplied only when the timer is shown.
        if (CameraSettingSharedPref.instance().getTimerState()) {
            timerLayout.setVisibility(View.VISIBLE);
            setTimerValues(timerMinutesValue, timerSecondsValue);
        } else {
            timerLayout.setVisibility(View.GONE);
        }
    }
}
