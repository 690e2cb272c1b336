package com.alnorex.sphere3.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.GDriveUploadCallback;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.core.service.ScreenShareService;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.GDriveUpload;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview screen. It shows the live feed from a USB (UVC) or Wi-Fi camera, records the
 * screen through MediaProjection and ScreenShareService, uploads a recording to Google Drive or
 * OneDrive, and switches the split-screen layout between list and grid.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View,
        View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback,
        SelectDialogLoadingCallback, SplitScreenAdapterCallback,
        DisplaySettingsCallback, TimerCallback {


    /**
     * Request codes that onActivityResult uses to tell the screen-capture consent result apart
     * from the sign-in result.
     */
    private static final int REQUEST_CODE_SCREEN_SHARE = 1110;
    private static final int RC_SIGN_IN = 9001;
    public static final String TAG = CameraScreenActivity.class.getSimpleName();

    private View mUSBView;

    private ProgressDialog mLoadingDialog;
    private MediaProjectionManager mProjectionManager;

    private CameraScreenPresenter mCameraScreenPresenter;
    public LinearLayout mSelectedFilesLayout;
    private LinearLayout mFullScreenLayout;

    private ImageView img1, img2, img3;

    private AVerVideoPlayer mAVerVideoPlayer;
    private boolean mIsGrid;
    private boolean mIsContainThreeFiles;
    private ImageView mRecordImageView;
    private ImageView mCloseBtn;
    private TextView mLayoutChange;
    Context mContext;

    private CameraViewInterface mUVCCameraView;
    private UsbCamera mCurrentlyConnectedUSBCamera;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private UVCCameraHandler mCameraHandler;

    private ArrayList<Object> mSplitScreenSelectedTemp;
    private int mSplitScreenCheckedFileCount;

    private ImageView mScreenshotImageView;

    private PopupWindow recordOptions_popupWindow;
    private Boolean recordFlag;

    View recordingOptionsView;
    LinearLayout linearLayoutTimerView;

    private ProgressDialog mProgressDialogForCameraSettings;

    /**
     * Resets the record button to its idle look. recordFlag is cleared only when the record image
     * view exists.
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

    boolean isRecording;
    boolean isTimer;
    int TIMER;

    /**
     * This only asks for screen-capture consent. Recording actually starts in onActivityResult,
     * and isRecording becomes true there, not here.
     */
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
            shareScreen();
        }
    }

    /**
     * Resets the UI and timer state like stopRecording, but sends no STOP command to
     * ScreenShareService and shows no saved message.
     */
    public void stopRecordingWithoutMsg() {
        if (isRecording) {
            mCloseBtn.setVisibility(View.VISIBLE);
            setMicMuted(false);
            isRecording = false;
            recordOptions_popupWindow.dismiss();
            linearLayoutTimerView.setVisibility(View.GONE);
            // isTimer = true and TIMER = 0 reset the on-screen recording timer for the next start.
            isTimer = true;
            TIMER = 0;
            disableRecording(mRecordImageView);
        }
    }

    public void stopRecording() {
        if (isRecording) {
            mCloseBtn.setVisibility(View.VISIBLE);
            // The service is told to stop before the local flags are cleared, so the saved message
            // follows the STOP request.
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
     * Rebuilds the UVC handler at a new resolution. A null resolution leaves the current preview
     * untouched.
     */
    @Override
    public void restartUsbPlayer(String resolution) {
        if (resolution == null) {
            return;
        }
        String[] size = resolution.split("x");
        // A string that has fewer than two "x"-separated parts, or does not parse, falls back to
        // 1920x1080. For example, "1280x720" gives w=1280, h=720 and an aspect ratio of about
        // 1.78.
        int w = 1920;
        int h = 1080;
        if (size != null && size.length >= 2) {
            try {
                w = Integer.parseInt(size[0]);
                h = Integer.parseInt(size[1]);
            } catch (Exception ignore) {
            }
        }
        // The old handler is released before a new one is created, so only one handler holds the
        // camera at a time.
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView.setAspectRatio((float) w / (float) h);
        mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView, 1, w, h, 1);

        // The stored resolution is the parsed value or the fallback, never the raw input string.
        CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUSBCamera.getCameraModel(), w + "x" + h);
        mCurrentlyConnectedUSBCamera.setUSBCameraHandler(mCameraHandler);

        mCameraHandler.open(mCurrentlyConnectedUSBCamera.getUsbControlBlock());
        // The preview starts 250 ms after open(). The Timer fires on its own thread, so the
        // surface work is posted back to the UI thread.
        Timer t1 = new Timer();
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
                    mCameraHandler.startPreview(new Surface(st));
                    mCurrentlyConnectedUSBCamera.triggerUpdateInfoCommand();
                });
            }
        }, 250);
        // The camera-settings progress dialog is dismissed after 1000 ms whether or not the
        // preview has started.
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

    private void shareScreen() {
        Log.e(TAG, "share screen started");
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_SHARE);
    }


    /**
     * Picks the upload target from the saved default drive. A null value becomes "localLogin".
     * That value, and any value other than "gmailLogin" or "microsoftLogin", matches no case, so
     * nothing is uploaded here.
     */
    private void uploadTopDefaultDrive(String fileList) {
        String defaltLibrarySignedIn;
        defaltLibrarySignedIn = SignInSharedPref.instance(mContext).getDefaultDrive();
        if (defaltLibrarySignedIn == null) {
            defaltLibrarySignedIn = "localLogin";
        }
        switch (defaltLibrarySignedIn) {
            case "gmailLogin":
                // With no network, the loading dialog is closed and an alert is shown instead of
                // starting the upload.
                if (!NetworkHelper.isNetworkAvailable(CameraScreenActivity.this)) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(this);
                } else {
                    UserCredentials gmailLibraryUserCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
                    if (gmailLibraryUserCredentials != null) {
                        // The Google branch only asks the presenter to create the folder. fileList
                        // is passed on only in the OneDrive branch.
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

        // An UnsupportedOperationException from getOneDriveClient is handled as "no client yet".
        // The client is then created, and the callback continues with folder creation once sign-in
        // succeeds.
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

        // Same sign-in pattern as getOneDriveSignInToUpload. The file listing is requested either
        // directly or from the sign-in callback.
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
     * Creates a "DCIM" folder under the drive root and saves its id on success. Upload of the file
     * proceeds whether creation succeeds or fails.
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
        // With conflictBehavior "fail", an item already at the target path makes the upload fail
        // rather than overwrite or rename it.
        Option CONFLICT_BEHAVIOR_OPTION = new QueryOption("@name.conflictBehavior", "fail");
        InputStream inputStream;
        File file = new File(filepathList);
        try {
            // If the file cannot be opened, a null stream is still handed to the upload thread.
            inputStream = new FileInputStream(file);
        } catch (IOException e1) {
            e1.printStackTrace();
            inputStream = null;
            Log.d(TAG, "inputStream error: " + inputStream);
        }
        // The parse accepts lengths only up to Integer.MAX_VALUE bytes. A larger file throws
        // NumberFormatException here, before the thread starts.
        int streamSize = Integer.parseInt(String.valueOf(file.length()));
        final InputStream finalInputStream = inputStream;

        // The upload runs on a background thread, so the callbacks touch views only through
        // runOnUiThread.
        new Thread(() -> {
            final IProgressCallback<Item> callback = new IProgressCallback<Item>() {
                @Override
                public void progress(final long current, final long max) {
                }

                @Override
                public void success(final Item result) {
                    runOnUiThread(() -> {
                        mLoadingDialog.dismiss();
                        mCloseBtn.setVisibility(View.VISIBLE);
                    });
                    // Success records the path with false and failure with true, so
                    // updateFilePathToDelete receives the upload outcome.
                    CoreApplication.getsInstance().updateFilePathToDelete(filepathList, false);
                    Log.e(TAG, "onUploadSuccess:  ");
                }

                @Override
                public void failure(final ClientException ex) {
                    runOnUiThread(() -> {
                        mLoadingDialog.dismiss();
                        mCloseBtn.setVisibility(View.VISIBLE);
                    });
                    CoreApplication.getsInstance().updateFilePathToDelete(filepathList, true);
                    Log.d(TAG, "failure: " + ex.getMessage());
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

        // The list always holds exactly one entry, even a null path. The null check below decides
        // whether an upload starts.
        ArrayList<String> filelist = new ArrayList<>();
        filelist.add(fileList);
        if (fileList != null) {
            String parentFolderID =
                    AVerDatabase.instance(mContext).userDataDao().getParentFolderID(
                            SignInSharedPref.instance(mContext).getGDriveLibrarySignedIn().getEmail(),
                            SignInSharedPref.instance(mContext).getGDriveLibrarySignedIn().getLoginType());
            new GDriveUpload(mContext, GsuiteLogin.getGoogleDriveApiInstance(), parentFolderID, filelist, new GDriveUploadCallback() {
                @Override
                public void onSuccessfulUpload(com.google.api.services.drive.model.File file, int uploadFileIndex) {
                    // A success callback with a null file leaves the delete state unchanged.
                    if (file != null) {
                        CoreApplication.getsInstance().updateFilePathToDelete(fileList, false);
                        Log.d(TAG, "onSuccessfulUpload  " + uploadFileIndex);
                    }
                }

                @Override
                public void onFailureUpload(String errorMessage, int uploadFileIndex) {
                    // Failure records false, the same value as a successful upload.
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

        // For sign-in, any result other than 0 (RESULT_CANCELED) with non-null data goes to the
        // presenter.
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
        // If consent is refused, the record UI is reset and isRecording stays false.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, R.string.screen_cast_permission_debied, Toast.LENGTH_SHORT).show();
            mCloseBtn.setVisibility(View.VISIBLE);
            TextView space = (recordingOptionsView.findViewById(R.id.txt_recording));
            space.setText(R.string.recording);
            disableRecording(mRecordImageView);
            isRecording = false;
            return;
        }
        // Quality and format ride as extras on the consent Intent, so the service receives them
        // together with the projection result it needs.
        data.putExtra("QUALITY", getBitRateOfVideoQuality());
        data.putExtra("FORMAT", getVideoFormat());
        startService(ScreenShareService.getRecordConfigIntent(this, "START", resultCode, data));
        startTimer();
        isRecording = true;


    }

    /**
     * Toggles between two layouts based on the button's selected state. Unselected, with three
     * files: list becomes grid, then grid becomes list. With fewer files, the orientation flips to
     * side by side. Selected: back to the default vertical full-screen and horizontal file list.
     */
    private void changeOrientation() {
        if (!mLayoutChange.isSelected())//Not Selected
        {
            if (!mIsGrid && mIsContainThreeFiles) {
                //hide layout
                mSelectedFilesLayout.setVisibility(View.GONE);
                // Weight 1 in both axes with width and height set to 0 lets GridLayout share the
                // space evenly instead of using the view's own size.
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
        // Video size is recomputed from the state just toggled above.
        updateSplitScreenVideoSize(mLayoutChange.isSelected());
    }

    /**
     * Sizes the video view from the window decor size. Nothing happens while
     * mSplitScreenSelectedTemp is null, and any exception is only printed.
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
                    // Only 90 or 270 degrees count as portrait. The -1 default never does. Java's
                    // % keeps the sign, so -90 % 180 == -90 is not portrait either.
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

                // With a 1920x1080 decor: no files gives 1920x1080, three files gives 960x540
                // (half of each side), and otherwise it is 960x540 unless the feed is portrait and
                // the layout button is selected.
                if (mSplitScreenCheckedFileCount == 0) {
                    updateVideoViewSize(isUSB, (int) width, (int) height);
                    return;
                }
                if (mSplitScreenCheckedFileCount == 3) {
                    updateVideoViewSize(isUSB, (int) (width / 2), (int) (height / 2));
                    return;
                }
                // The Wi-Fi and USB paths size the view the same way. They differ only in the
                // isUSB flag passed on.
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

}
