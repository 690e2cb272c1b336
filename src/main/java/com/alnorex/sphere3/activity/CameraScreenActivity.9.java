package com.alnorex.sphere3.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.wireless.cmd.GetBatteryStsCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.fragment.SelectFilesDialogFragment;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.RecordAlert;
import com.alnorex.sphere3.widget.CustomDrawView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View,
        View.OnClickListener, CropImageView.OnCropImageCompleteListener,
        CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback,
        SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback {

    ImageView batteryLevel;
    ImageView imgVideo;
    CropImageView mCropImageView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    TextView mTxtClear;
    CustomDrawView customDrawView;
    FrameLayout parentFrameLayout;
    private ProgressDialog mReconnectDialog;
    private CameraScreenPresenter mCameraScreenPresenter;
    private ImageView mFocusScreenImageView;
    private ImageView mAnnotateImageView, mScreenshotImageView, mRecordImageView, mSnippingImageView;
    private FragmentManager manager;
    private Dialog mClearAnnotationsDialog;

    private boolean isDialogFragment;
    private SpliScreenSelectFilesCallback mSelectFilesCallback;
    private ArrayList<Object> mAllFilesFromDefaultDriveList;
    private boolean mIsActivityLive;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private CameraListener mCameraListener;
    private Handler mUiHandler;
    private Animation myFadeInAnimation;
    private Dialog mAlertMsgDialog;
    private boolean isPenView;
    List<View> colorViews;
    private String PEN_COLOR;
    private String HIGHLITER_COLOR;
    CamcorderProfile camcorderProfile;

    public final static String TAG = CameraScreenActivity.class.getSimpleName();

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
     * Only the view equal to the chosen one keeps a background. The colour is saved under the pen
     * key or the highlighter key, depending on isPenView.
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

        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    public void getOneDriveLoginAndDisplay(String folderId) {
        mCameraScreenPresenter.getOneDriveFiles(folderId);
    }

    @Override
    public void showFavoriteFromMyDrive(ArrayList<Object> favoriteFromMyDrive) {
    }

    /**
     * hh is the 12-hour clock with no AM/PM marker, so 13:05:09 formats as 010509, the same as
     * 01:05:09. Uses the default locale and time zone.
     */
    public String getDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy_hhmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * A missing key reads as 1. Any value outside 0–2 gets the same bitrate as setting 1.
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
     * A missing key reads as 1. A value outside 0–2 leaves camcorderProfile as it was, so the
     * previous profile is returned, or null if none was ever set. The fallback profile is fetched
     * without a hasProfile check.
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
     * A missing key gives ".mp4". Unknown values give an empty extension.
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

    boolean isSettingMode;

    public Bitmap rotateBitmap(Bitmap toTransform, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new filtered bitmap. The input is not recycled here.
        toTransform = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
                toTransform.getHeight(), matrix, true);
        return toTransform;
    }


    // Renders the given frame behind the overlay and captures the whole layout as one bitmap
    private Bitmap captureScreenView(Bitmap bitmap) {

        imgVideo.setVisibility(View.VISIBLE);
        imgVideo.setImageBitmap(bitmap);
        mCropImageView.setShowCropOverlay(false);
        parentFrameLayout.setDrawingCacheEnabled(true);
        parentFrameLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        parentFrameLayout.buildDrawingCache();
        // Copies the cache, because destroyDrawingCache below releases the cached bitmap. The crop
        // overlay is left hidden on return.
        Bitmap bitmap1 = Bitmap.createBitmap(parentFrameLayout.getDrawingCache());
        parentFrameLayout.setDrawingCacheEnabled(false);
        parentFrameLayout.destroyDrawingCache();
        imgVideo.setVisibility(View.GONE);
        return bitmap1;

    }

    /**
     * Maps a 0–100 percentage onto [range[0], range[0] + |range[1] - range[0]|]. For range {-5, 5}
     * and storeValue 50: 50 / 100 * 10 + (-5) = 0. A zero-length range returns the value
     * unchanged. The cast truncates toward zero.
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
     * Inverse of convertValueToRange. For {-5, 5}, 0 maps back to 50. Truncation on both sides can
     * shift round trips: with {0, 3}, 50 becomes 1, and 1 becomes 33.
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
        // Only the first grant result is checked. The flag decides whether to load local files
        // directly or open the picker.
        if (requestCode == 100 && grantResults.length > 0) {

            if (!isDialogFragment && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocalFilesData();
            } else if (isDialogFragment && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The picker's callback is kept so that later selections can be passed back to it.
                SelectFilesDialogFragment splitScreenLocalFileInfo = new SelectFilesDialogFragment(this,
                        "DCIM", this, mAllFilesFromDefaultDriveList, mCameraScreenPresenter);
                mSelectFilesCallback = splitScreenLocalFileInfo.getSelectedFilesCallback();
                splitScreenLocalFileInfo.show(manager, "fragment_dialog_display");
            }
        }
    }

    @Override
    public void exitFullscreen() {
        // Setting mode is cleared before going back, so back handling sees it as already off.
        isSettingMode = false;
        onBackPressed();
    }

    @Override
    public void startSettingMode() {
        isSettingMode = true;
    }

    Runnable dismissDialogRunnable;
    private final Handler mHandler;

    /**
     * The dialog cannot be cancelled, and Done leaves the screen without dismissing it.
     * dismissDialogRunnable is scheduled 8 seconds after showing.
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
     * Turns off every other active tool by simulating its click, so each tool's own click handler
     * does its teardown. A null view turns nothing off.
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
     * Call on the UI thread, because it shows the dialog. Does nothing, not even show the dialog,
     * when no camera is stored. The listener passed to the new connection replaces the field, so
     * later callbacks come through the new one.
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

                // Results are posted back to mUiHandler because dialogs and the player may only be
                // touched on the UI thread.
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

    /**
     * Makes attemptCount + 1 tries and sleeps between them, so it must run off the UI thread. Only
     * ERROR_SOCKET leads to another try. Any other failed result returns false at once.
     */
    private boolean tryToConnectToCamera(
            WiFiCamera camera,
            CameraListener cameraListener,
            int attemptCount,
            float timeMultiplier) {
        long sleepInMilliSeconds = 3000;
        // Counts down to 0 inclusive, so attemptCount 3 gives 4 connect attempts.
        for (int i = attemptCount; i >= 0; --i) {
            WirelessCamera.ConnectResult result = camera.connectAsAdmin(cameraListener);
            if (result == WirelessCamera.ConnectResult.SUCCESS) {
                return true;
            } else if (result == WirelessCamera.ConnectResult.ERROR_SOCKET) {
                waitInMilliSeconds(sleepInMilliSeconds);
                // The compound assignment truncates the float product back to long. With a 1.5
                // factor the waits are 3000, 4500, 6750 and 10125 ms, including a wait after the
                // last failed try.
                sleepInMilliSeconds *= timeMultiplier;
            } else {

                return false;
            }
        }
        return false;
    }

    /**
     * An interrupt only ends the current sleep early. The interrupt flag is cleared, so the retry
     * loop carries on.
     */
    private static void waitInMilliSeconds(long sleepInMilliSeconds) {
        try {
            Thread.sleep(sleepInMilliSeconds);
        } catch (InterruptedException ignore) {
        }
    }

    private class CameraListener implements WirelessCamera.Listener, WirelessCamera.GetBatteryStsCmdListener {
        private AtomicBoolean mIsValid = new AtomicBoolean(true);
        private AtomicBoolean mExpectReconnection = new AtomicBoolean(false);

        public CameraListener() {
        }

        public void setExpectReconnection() {
            mExpectReconnection.set(true);
        }

        public void invalidate() {
            mIsValid.set(false);
        }

        @Override
        public void onDisconnected(Throwable e) {
            // Only the first disconnect from this listener starts a reconnection. After it, this
            // listener also drops battery and update responses.
            if (!mIsValid.get())
                return;
            mIsValid.set(false);

            // The activity may have gone away by the time the post runs, so liveness is checked on
            // the UI thread.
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

            // Sent straight from the callback thread without the mIsActivityLive check. Receivers
            // get it through the local broadcast manager.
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
        // Dismisses the dialog before leaving the screen, so it is not left attached to a
        // finishing activity.
        view.findViewById(R.id.btn_positive).setOnClickListener(view1 -> {
            dialog.dismiss();
            onBackPressed();
        });
    }

    @Override
    public void expectReconnection() {
        // Before any listener exists there is no connection to watch, so this returns without
        // showing the dialog or stopping the player.
        if (mCameraListener == null) {
            return;
        }
        mCameraListener.setExpectReconnection();
        mReconnectDialog.show();
        stopWiFiPlayer();
    }

    private void updateBattery(GetBatteryStsCmd.Response response) {
        // Only statuses 1–4 change the indicator. Other values leave it as it was.
        if (response.batteryStatus.respVal() > 0 &&
                response.batteryStatus.respVal() <= 4) {

            batteryLevel.setVisibility(View.VISIBLE);

            switch (response.batteryStatus.respVal()) {
                case 1:
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_full));
                    // Cancels the blinking started by status 4 when the level changes.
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
                // Same icon as status 3, but with the fade animation attached.
                case 4:
                    batteryLevel.setDrawingCacheEnabled(true);
                    batteryLevel.setAnimation(myFadeInAnimation);
                    batteryLevel.setBackground(getDrawable(R.drawable.ic_battery_lowest));

                    break;

            }
        }
    }


    SoundPool soundPool;

    public class RecordStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive : " + action);
            // Only the start-failure action is handled. Other actions are just logged.
            if (action.equals("com.alnorex.start_recording_fail")) {
                RecordAlert.showRecordFailAlert(CameraScreenActivity.this);
                stopRecordingWithoutMsg();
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        // Cannot be cancelled, so OK is the only way out. The saved-video message follows
        // dismissal only when asked for.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.record));
        builder.setMessage(getString(R.string.recording_low_storage));
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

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
        // Measures the data partition.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getAvailableBytes();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        }

        // Logged in units of 1,000,000 bytes, so 2,500,000,000 shows as 2500MB.
        Log.d(TAG, "available storage : " + (bytesAvailable / 1000000) + "MB");

        return bytesAvailable;
    }


    /**
     * Builds the pool only once and keeps later calls from replacing it. With one stream, starting
     * a sound stops any sound already playing.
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
