package com.alnorex.sphere3.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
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
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.fragment.SelectFilesDialogFragment;
import com.alnorex.sphere3.fragment.TimerDialogFragment;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.Rotation;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImage;
import com.alnorex.sphere3.snipping.CropImageOptions;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.Permissions;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.alnorex.sphere3.widget.HorizontalListView;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen shows live preview from a Wi-Fi or USB camera, with screenshot, recording,
 * snipping, split-screen and timer tools. It acts as the presenter's view and as the callback for
 * its dialogs.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener,
        CropImageView.OnCropImageCompleteListener, CameraSettingCallback, ResolutionCallback,
        SplitScreenFileCallback, SelectDialogLoadingCallback, SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback {

    public static final String TAG = CameraScreenActivity.class.getSimpleName();
    private boolean mCouldCapture;
    String[] PERMISSIONS;
    String[] PERMISSIONS33;
    Context mContext;
    CustomDrawView customDrawView;
    CropImageView mCropImageView;
    Button mBtnStartStop;
    ArrayList<Object> mSplitScreenAdapterList;
    private CameraScreenPresenter mCameraScreenPresenter;
    private SpliScreenSelectFilesCallback mSelectFilesCallback;
    private ImageView mScreenshotImageView, mRecordImageView, mSnippingImageView, mSplitScreenImageView;
    private AVerVideoPlayer mAVerVideoPlayer;
    private PopupWindow splitscreen_popupWindow;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private UsbCamera mCurrentlyConnectedUSBCamera;
    private DiscoveredCamera mCurrentlyConnectedCamera;
    private Handler mUiHandler;
    private UVCCameraHandler mCameraHandler;
    private CameraViewInterface mUVCCameraView;
    private LinearLayout mToolBarLayout;
    private TextView mLayoutChange;
    private Button btnCaptureCropImage;
    private ImageView mImgcollapse;
    private View splitScreenView, mUSBView;
    private FragmentManager manager;
    private boolean isDialogFragment;
    private Bitmap bitmap, capturedImage;
    private CropImageOptions mOptions;
    private boolean isSplitViewEnabled;
    /**
     * These are boxed, so they can be null until assigned. Each one marks a tool as active.
     */
    private Boolean screenShotFlag, recordFlag, splitScreenFlag;
    /**
     * The number of files applied by the last Done in the split screen.
     */
    private int mSplitScreenCheckedFileCount;
    private ArrayList<Object> mAllFilesFromDefaultDriveList, mSplitScreenSelectedTemp;
    /**
     * The elapsedRealtime of the last split-screen tap that was accepted, used for the one-second
     * debounce.
     */
    private long lastClickTime;
    private HorizontalListView mSplitScreenHorizontalListView;
    private SplitScreenFileListAdapter mSplitScreenAdapter;

    private void applyScreenShot(String orientation) {
        mScreenshotImageView = createImageView(R.drawable.ic_white_screenshot);
        mScreenshotImageView.setOnClickListener(v -> {
            if (!v.isSelected() && isStoragePermissionGranted() && mCouldCapture) {
                v.setSelected(true);
                disableOptions(mScreenshotImageView);
                mScreenshotImageView.setImageResource(R.drawable.ic_green_capture);
                screenShotFlag = true;

                if (mCurrentlyConnectedWifiCamera != null) {
                    // This blocks further screenshots and snips until the callback below finishes.
                    // Only this Wi-Fi path sets the flag to false and back to true.
                    mCouldCapture = false;
                    Rotation rotation = mAVerVideoPlayer.getRotationDegree();
                    int width = mAVerVideoPlayer.getViewWidth();
                    int height = mAVerVideoPlayer.getViewHeight();
                    // The frame arrives in a callback and is posted to the UI handler, so
                    // capturedImage is written and the dialog is shown on the main thread.
                    mAVerVideoPlayer.taskShotPic(bitmap1 -> mUiHandler.post(() -> {
                        capturedImage = bitmap1;
                        // The view is rotated by 90 or 270 degrees here, so width and height are
                        // swapped when scaling. For example, a 1920x1080 view gives a bitmap 1080
                        // wide and 1920 tall.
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
                    // The USB screenshot is read after a fixed 1000 ms delay, not on a completion
                    // signal from captureScreenShot.
                    new Handler().postDelayed(() -> {
                        // The screenshot is rotated only for a positive view rotation. A rotation
                        // of 0 or less keeps the raw frame.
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
     * The dialog and the button reset happen only when saving succeeds. If it fails, the
     * screenshot button stays selected.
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
            // After 2000 ms the confirmation is dismissed and the screenshot button is returned to
            // its idle state.
            new Handler().postDelayed(() -> {
                dialog.dismiss();
                disableScreenshotView(mScreenshotImageView);
            }, 2000);
        }
    }

    private void applyRecord(String orientation) {
        mRecordImageView = createImageView(R.drawable.ic_white_record);
        mRecordImageView.setOnClickListener(v -> {
            // From Android 13 (TIRAMISU) the PERMISSIONS33 set is required, and the PERMISSIONS
            // set is used below that. Both use request code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!Permissions.hasPermissions(this, PERMISSIONS33)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS33, 1);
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
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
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

        // recordFlag is a Boolean and is unboxed here, so it must be set to true or false before
        // this method runs, or this throws.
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
            // The else branch also runs while a Wi-Fi capture is in progress (mCouldCapture is
            // false), so a tap then closes the snip view instead of opening it.
            if (!v.isSelected() && mCouldCapture) {
                Log.i("msg", "snniping clicked");
                if (isStoragePermissionGranted()) {
                    disableOptions(mSnippingImageView);
                    mSnippingImageView.setImageResource(R.drawable.ic_green_snipping);
                    v.setSelected(true);
                    CropImage.activity().start(this);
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
            // The toolbar is hidden before the debounce check, so a tap that is ignored still
            // hides it.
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
                    // The popup is filled only when it is first shown. An exception is logged and
                    // swallowed, and the button still stays selected.
                    if (mContext != null && !splitscreen_popupWindow.isShowing()) {
                        splitscreen_popupWindow.showAtLocation(mSplitScreenImageView, Gravity.BOTTOM, 0, 0);
                        setSplitScreenData();
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "onClick: ");
                }
                mSplitScreenImageView.setEnabled(true);
                // setOnClickListener replaces the earlier listener, so registering again on every
                // open does not stack handlers.
                setSplitScreenListener(splitScreenView);
            } else {
                Log.i("msg", "splitscreen unclicked");
                disableSplitScreenView(mSplitScreenImageView);
            }

        });

    }


    /**
     * This loads only image favourites, and only for localLogin or microsoftLogin. Any other drive
     * type leaves the list untouched.
     */
    private void getLocalFavoriteDataFromDB(String driveType) {
        ArrayList<Object> mFavoriteList = new ArrayList<>();
        // The database query runs off the main thread. The list is replaced from this thread once
        // loading finishes.
        new Thread(() -> {
            if (driveType.equals("localLogin") || driveType.equals("microsoftLogin")) {
                SignInSharedPref signInSharedPref = SignInSharedPref.instance(mContext);
                UserCredentials userData = signInSharedPref.getCurrentlySignedInCredentials();
                String emailID = "";
                if (userData != null) {
                    emailID = userData.getEmail();
                } else {
                    // With no signed-in user, favourites saved under the guest address are used.
                    emailID = "guestuser@default.com";
                }
                AVerDatabase database = AVerDatabase.instance(mContext);
                // Both login types read favourites stored under the local_drive type.
                List<FileData> fileDataList = database.fileDataDao().getFavoriteFilesBasedOnDriveTypeAndEmailID("local_drive", true, emailID);
                for (FileData fileData : fileDataList) {
                    if (fileData.mimeType() != null && fileData.mimeType().startsWith("image")) {
                        // A file whose MIME check throws is logged and skipped, and the rest are
                        // still loaded.
                        try {
                            String fileMimeType = FileUtils.checkFileMimeType(fileData.localStorageURL());
                            mFavoriteList.add(new LocalDriveFileModel(fileData.fileName(), null, fileData.localStorageURL(),
                                    true, fileData.modifiedDateAndTime(), fileData.localStorageURL(), fileMimeType, fileData.parentID()));

                        } catch (Exception e) {
                            Log.i(TAG, "" + e.getMessage());
                        }
                    }
                }
                // The old list is cleared before it is replaced, so an adapter still built on it
                // shows nothing until setSplitScreenData builds a new one.
                if (mSplitScreenAdapterList != null) {
                    mSplitScreenAdapterList.clear();
                }
                mSplitScreenAdapterList = mFavoriteList;
            }

        }).start();
    }

    private void setSplitScreenData() {
        // Each opening starts with an empty pending selection. The adapter is rebuilt on the
        // current favourites list, which must be non-null.
        mSplitScreenSelectedTemp.clear();
        mSplitScreenHorizontalListView = splitScreenView.findViewById(R.id.horizontal_file_listview);

        mSplitScreenAdapter = new SplitScreenFileListAdapter(mContext, mSplitScreenAdapterList, this);
        mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);

        Log.d(TAG, "favGdrive setSplitScreenData: " + mSplitScreenAdapterList);
    }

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
                // A cloud default drive opens the picker at "root". A null or local default drive
                // opens it at "DCIM", but only once storage permission is held.
                if (driveType != null && !driveType.equals("localLogin")) {
                    SelectFilesDialogFragment selectDialogFragment = new SelectFilesDialogFragment(this, "root"
                            , this, mAllFilesFromDefaultDriveList, mCameraScreenPresenter);
                    mSelectFilesCallback = selectDialogFragment.getSelectedFilesCallback();
                    selectDialogFragment.show(manager, "fragment_dialog_display");
                } else {
                    // This stays true when permission is not yet granted, and is reset only when
                    // the picker opens right away.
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
                // Changing the layout is ignored until Done has applied at least one file.
                if (mSplitScreenCheckedFileCount <= 0) {
                    return;
                }
                changeOrientation();
                break;
            case R.id.img_splitscreen_done:
                Log.e(TAG, "mSplitScreenCheckedFileCount = " + mSplitScreenCheckedFileCount);
                Log.e(TAG, "selected file = " + mSplitScreenSelectedTemp.size());
                // Files were shown before and none are selected now, so the screen goes back to
                // the live preview. The drawing layer is realigned to the preview's rotation.
                if (mSplitScreenCheckedFileCount > 0 && mSplitScreenSelectedTemp.size() == 0) {
                    Log.e(TAG, "(mSplitScreenCheckedFileCount > 0 && mSplitScreenSelectedTemp.size() == 0)");
                    customDrawView.clearDrawing();
                    View previewView;
                    float rotation;
                    // USB rotation comes from the preview view, and Wi-Fi rotation comes from the
                    // player's reported degree.
                    if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
                        previewView = mUSBView;
                        rotation = previewView.getRotation();
                    } else {
                        previewView = mAVerVideoPlayer;
                        rotation = mAVerVideoPlayer.getRotationDegree().degree();
                    }
                    // The drawing layer is rotated and scaled to the window size only when the
                    // preview is at 90 or 270 degrees.
                    if (previewView != null && rotation % 180 == 90) {
                        setCustomDrawViewRotationThenScale(rotation,
                                CameraScreenActivity.this.getWindow().getDecorView().getWidth(), CameraScreenActivity.this.getWindow().getDecorView().getHeight());
                    }
                }
                // No files were shown before and some are selected now, so the drawing layer is
                // reset to no rotation and no scale for the split images.
                if (mSplitScreenCheckedFileCount == 0 && mSplitScreenSelectedTemp.size() > 0) {
                    Log.e(TAG, "(mSplitScreenCheckedFileCount == 0 && mSplitScreenSelectedTemp.size() > 0)");
                    customDrawView.clearDrawing();
                    customDrawView.setRotation(0);
                    customDrawView.setScaleX(1);
                    customDrawView.setScaleY(1);
                }
                // This must run after both checks above, because they compare the new selection
                // with the count applied at the previous Done.
                mSplitScreenCheckedFileCount = mSplitScreenSelectedTemp.size();

                // splitSelected mirrors isChecked for the three known model types. Objects of any
                // other type are left unchanged.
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
                // A button tagged "TimerStarted" means a countdown is running, so the tap is
                // ignored and no second dialog opens.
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

    private void disableSplitScreenView(ImageView view) {
        splitscreen_popupWindow.dismiss();
        view.setImageResource(R.drawable.ic_white_splitscreen);
        view.setSelected(false);

    }

    /**
     * initPreview runs on every onStart, so the preview is set up again each time the screen
     * becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initPreview();
    }

    private void initPreview() {
        mCropImageView.setOnCropImageCompleteListener(this);
        if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.WIFI) {
            startWiFiPreview();
        } else if (mCurrentlyConnectedCamera.type() == DiscoveredCamera.Type.USB) {
            // 1920x1080 is used when the stored resolution is missing, has fewer than two parts,
            // or fails to parse.
            int width = 1920;
            int height = 1080;
            try {
                String oldRes = CameraSettingSharedPref.instance().getCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel());
                String res = CoreApplication.getsInstance().getCameraSettingsInfo().correctUsbResolutionString(oldRes);
                // A string such as "1280x720" splits into width 1280 and height 720.
                String[] widthAndHeight = res.split("x");
                if (widthAndHeight != null && widthAndHeight.length >= 2) {
                    // If the width parses but the height does not, the new width is kept with the
                    // default height. For example, "1280xABC" gives 1280x1080.
                    width = Integer.parseInt(widthAndHeight[0]);
                    height = Integer.parseInt(widthAndHeight[1]);
                    Log.d(TAG, "USB camera Preview WIDTH: " + width + ", HEIGHT: " + height);
                }
            } catch (Exception e) {
                Log.e(TAG, "USB camera Preview: ", e);
            }

            mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView, 1, width, height, 1);
            String resolution = String.valueOf(width) + "x" + String.valueOf(height);
            // The resolution in use, whether corrected or default, is written back, so later reads
            // get a string that already parsed.
            CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), resolution);
            mCurrentlyConnectedUSBCamera.setResolution(resolution);
            if (mUVCCameraView != null) {
                mUVCCameraView.onResume();
            }
            // The handler is attached to the camera before startUsbPreview runs.
            mCurrentlyConnectedUSBCamera.setUSBCameraHandler(mCameraHandler);

            startUsbPreview();
        }
    }
}
