package com.alnorex.sphere3.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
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
import com.alnorex.sphere3.fragment.SettingsDialogFragment;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.ZoomLayout;
import com.alnorex.sphere3.snipping.CropImage;
import com.alnorex.sphere3.snipping.CropImageOptions;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.RecordAlert;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener, CropImageView.OnCropImageCompleteListener, CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback, SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback {

    public static final String TAG = CameraScreenActivity.class.getSimpleName();
    private String PEN_COLOR;
    private String PEN_THICKNESS;

    private final Handler mHandler;
    boolean isRecording;
    Context mContext;
    CustomDrawView customDrawView;
    SharedPreferences pref;
    private boolean mIsActivityLive;
    private InetAddress mIPAddress;
    private CameraListener mCameraListener;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private UsbCamera mCurrentlyConnectedUSBCamera;
    private ProgressDialog mReconnectDialog;
    private Dialog mAlertMsgDialog;
    private RecordStateReceiver mRecordStateReceiver;
    CropImageView mCropImageView;
    private CropImageOptions mOptions;
    private Button btnCaptureCropImage;
    private String mFilePath;
    private Bitmap bitmap;
    private Boolean screenShotFlag;
    private boolean mCouldCapture;
    private AVerVideoPlayer mAVerVideoPlayer;
    private UVCCameraHandler mCameraHandler;
    private CameraViewInterface mUVCCameraView;
    private View mUSBView;
    private ZoomLayout mUsbZoomLayout = null;

    private ProgressDialog mProgressDialogForCameraSettings;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    private ImageView mAnnotateImageView;
    private ImageView mScreenshotImageView;
    private ImageView mSnippingImageView;

    private Handler mUiHandler;

    private BroadcastReceiver mBatetryReceiver;
    private BroadcastReceiver mUpdateReceiver;
    private BroadcastReceiver mCaptureBroadcast;
    private BroadcastReceiver mUsbDetachedBroadcast;
    Runnable dismissDialogRunnable;

    /**
     * Only the start-recording failure action is handled: it shows the failure alert, then stops
     * recording without a further message.
     */
    public class RecordStateReceiver extends BroadcastReceiver {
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

    /**
     * Each resume registers a new RecordStateReceiver, and onPause unregisters it, so these two
     * calls must stay paired.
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

    @Override
    protected void onStop() {
        super.onStop();
        // The pending dialog-dismiss runnable is removed so it cannot run after the activity has
        // stopped.
        mHandler.removeCallbacks(dismissDialogRunnable);
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUVCCameraView != null) {
            mUVCCameraView.onPause();
        }

        // Capture is blocked from this point until it is enabled again.
        mCouldCapture = false;
        shutDownWiFiPlayer();
    }

    @Override
    protected void onDestroy() {

        // The live flag is cleared before super.onDestroy so any check made during teardown
        // already sees the activity as gone.
        mIsActivityLive = false;
        super.onDestroy();

        if (mCameraHandler != null) {

            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView = null;
    }

    @Override
    public void onBackPressed() {
        // A visible settings dialog gets its Done action before the activity goes away, so its
        // changes are applied first.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_dialog_display");
        if (fragment != null && fragment instanceof SettingsDialogFragment) {
            SettingsDialogFragment dialog = (SettingsDialogFragment) fragment;
            if (dialog.isVisible()) {
                dialog.clickDoneButton();
            }
        }

        // The player callback is cleared before teardown so no player events reach an activity
        // that is finishing.
        if (mAVerVideoPlayer != null) {
            mAVerVideoPlayer.setVideoAllCallBack(null);
        }
        mIsActivityLive = false;
        super.onBackPressed();

        // Camera settings info is cleared on the application object, so the next screen starts
        // without it.
        CoreApplication.getsInstance().setCameraSettingsInfo(null);

        releaseMediaPlayer();
        disableManuallyFocusOption();
        // Recording is stopped through the service with a STOP config intent; -1 and null are
        // passed as the remaining arguments.
        if (isRecording) {
            Log.v(TAG, "Stopping Recording");
            startService(ScreenShareService.getRecordConfigIntent(this, "STOP", -1, null));
        }

        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        mUVCCameraView = null;

        // A Wi-Fi camera takes precedence, so only one camera is disconnected. The listener is
        // invalidated first so it sees no events from the disconnect.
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

    private void releaseMediaPlayer() {
        // The release is posted, so it runs after this method returns, on the UI handler's thread.
        mUiHandler.post(() -> {
            if (mOnLayoutChangeListener != null) {
                mUsbZoomLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mOnLayoutChangeListener = null;
            }
            shutDownWiFiPlayer();
        });

    }

    private void setCustomDrawViewRotationThenScale(float degree, int sw, int sh) {
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [1] rotation: %s, sw :%d, sh: %d",
                degree, sw, sh));
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [2] customDrawView.getWidth() :%d, customDrawView.getHeight(): %d",
                customDrawView.getWidth(), customDrawView.getHeight()));
        customDrawView.setRotation(degree);
        Log.e(TAG, String.format("ooooooooooooooo [setCustomDrawViewRotationThenScale] [3] customDrawView.getWidth() :%d, customDrawView.getHeight(): %d",
                customDrawView.getWidth(), customDrawView.getHeight()));
        // The float remainder keeps its sign, so 90 and 270 take this branch but -90 gives -90 and
        // goes to the unscaled branch.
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

    private void updateVideoViewSize(boolean notifyToStream, final int sw, final int sh) {
        Log.e(TAG, String.format("ooooooooooooooo [updateVideoViewSize] [3-0] sw :%d, sh: %d", sw, sh));
        // Returns when either dimension is zero, because the ratio sh / sw below divides by sw.
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        int width;
        int height;

        ViewGroup.LayoutParams zoomLayoutParams = mUsbZoomLayout.getLayoutParams();

        // When notifyToStream is false, the sizes are only logged and no layout or preview is
        // changed.
        if (notifyToStream) {

            // When rotated, the zoom layout gets the swapped pair: with sw 1920 and sh 1080, width
            // is 1080 and height is 607, so the zoom layout becomes 607 wide and 1080 high.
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
            mProgressDialogForCameraSettings.show();

            ViewGroup.LayoutParams params = mUSBView.getLayoutParams();
            params.width = width;
            params.height = height;
            try {
                if (mCameraHandler != null) {
                    // The preview is stopped and closed before the new layout params are applied,
                    // so it reopens on the resized view. Without a camera handler the params are
                    // not applied, but the dialog is still shown and dismissed.
                    mCameraHandler.stopPreview();
                    mCameraHandler.close();
                    mUSBView.setLayoutParams(params);
                    mUsbZoomLayout.setLayoutParams(zoomLayoutParams);
                    startUsbPreview();
                }

                // The progress dialog closes after a fixed 1200 ms, not when the preview restarts.
                // The Timer thread posts to the UI thread because dialogs may only be touched
                // there.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                            // The dialog may already be gone by the time the timer fires, so it is
                            // checked before dismissing.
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

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
            // If the permission check fails, it only requests the permission and the cropped
            // bitmap is dropped; the user has to crop again after granting.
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
                    // After 2000 ms the dialog closes and the screenshot button is reset as well.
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

    public boolean saveImageToGallery(Bitmap bitmap) {

        File capturedFile = null;
        // image_format 0 writes JPEG at quality 90 and 1 writes PNG, where the quality value has
        // no effect.
        int format = pref.getInt("image_format", 0);
        switch (format) {
            case 0:
                String jpgCapturedFileName = "Screen" + getDateTime() + ".jpg";
                capturedFile = new File(FileUtils.createFilePathForScreenShots(1), jpgCapturedFileName);
                // mFilePath is set before writing, so it holds the path even when the write fails
                // and false is returned.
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

        // The scan runs asynchronously, so true is returned before the media store has indexed the
        // file.
        MediaScannerConnection.scanFile(this, new String[]{capturedFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        return true;
    }

    public boolean isStoragePermissionGranted() {
        // From API 33 on, this returns true without checking WRITE_EXTERNAL_STORAGE.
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
                    // Request code 1 is used; the caller gets false now and must retry after the
                    // user answers.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return false;
                }
            } else { //permission is automatically granted on sdk<23 upon installation
                Log.v(TAG, "Permission is granted");
                return true;
            }
        }
    }

    /**
     * With noOutputImage set, the activity finishes right away with a null URI. Otherwise the crop
     * is saved asynchronously and the result arrives in onCropImageComplete.
     */
    protected void cropImage() {
        if (mOptions.noOutputImage) {
            setResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            mCropImageView.saveCroppedImageAsync(
                    outputUri,
                    mOptions.outputCompressFormat,
                    mOptions.outputCompressQuality,
                    mOptions.outputRequestWidth,
                    mOptions.outputRequestHeight,
                    mOptions.outputRequestSizeOptions);
        }
    }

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
        // The original intent's extras are copied, so the caller gets its own inputs back
        // alongside the crop result.
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    protected Uri getOutputUri() {
        Uri outputUri = mOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                // Any format other than JPEG or PNG gets the .webp extension.
                String ext =
                        mOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : mOptions.outputCompressFormat == Bitmap.CompressFormat.PNG
                                ? ".png"
                                : ".webp";
                // When no output URI is given, a temp file is created in the cache dir. A failure
                // is rethrown unchecked, so cropImage aborts.
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    protected void setResult(Uri uri, Exception error, int sampleSize) {
        // 204 is the result code for a failed crop; this call also finishes the activity.
        int resultCode = error == null ? Activity.RESULT_OK : 204;
        setResult(resultCode, getResultIntent(uri, error, sampleSize));
        finish();

    }

    public void enableAnnotate() {
        // Defaults are red and thickness 10 when no pen settings are stored.
        int selectedPenColor = pref.getInt(PEN_COLOR, Color.RED);
        int selectedPenThickness = pref.getInt(PEN_THICKNESS, 10);
        customDrawView.setCurrentColor(selectedPenColor);
        customDrawView.setLineWidth(selectedPenThickness);
        customDrawView.isDrawEnabled = true;
        customDrawView.setPenView(true);
    }

    public void disableAnnotate() {
        customDrawView.isDrawEnabled = false;
    }

    private void disableSnipView(View view) {
        mCropImageView.setShowCropOverlay(false);
        mCropImageView.clearImage();
        // The crop view is cleared and then given the stored bitmap, so the overlay is hidden and
        // the original image stays visible.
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
            // The screenshot flag and the selection state change only when the screenshot icon
            // exists.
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

}
