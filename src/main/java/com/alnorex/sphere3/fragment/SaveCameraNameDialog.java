/*
 * Reuses the name-and-passcode form but supplies its own callback, which writes the entered values
 * to the camera itself. After Save, the callback stores the values, shows a non-cancelable
 * ConnectionDialog and starts a worker thread that connects as admin with retries. On success it
 * waits 1000 ms, then a second thread sends the name/passcode update and the UPnP config command.
 * Each outcome ends in leaveDialog, which disconnects, dismisses the fragment and briefly shows a
 * success or failure state. setData and then onViewCreated must run first, because they set the
 * callback, the main-looper handler and the ConnectionDialog that later steps use.
 */
package com.alnorex.sphere3.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.dialog.ConnectionDialog;

import org.greenrobot.eventbus.EventBus;

public class SaveCameraNameDialog extends SaveCameraDialog {

    public static final String TAG = SaveCameraNameDialog.class.getSimpleName();

    private ConnectionDialog mConnectionDialog;
    private Handler mUiHandler;
    /**
     * Written on the UI thread by the callback before the connect thread starts, then read by the
     * update thread.
     */
    private String mNewCameraName, mNewPasscode;

    /**
     * Unlike the parent's overload, this one installs the internal callback, so the caller
     * supplies no callback.
     */
    public void setData(String cameraName, DiscoveredCamera camera) {
        mCameraName = cameraName;
        mCamera = camera;
        mCallback = new SaveCameraNameDialogCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUiHandler = new Handler(Looper.getMainLooper());
        createConnectionDialog();

    }

    /**
     * Runs on the UI thread via mUiHandler. The camera is disconnected whether the update
     * succeeded or not, and the result state auto-dismisses after 500 ms.
     */
    private void leaveDialog(boolean success, int stringId) {
        if (mCamera != null) {
            WiFiCamera cam = (WiFiCamera) mCamera.averCameraObj();
            if (cam != null)
                cam.disconnectAtUiThread();
        }
        this.dismiss();
        if (success) {
            showConnectSuccessfullyDialog(stringId, true);
        } else {
            showFailedToConnectDialog(stringId, true);
        }
    }

    private void createConnectionDialog() {
        mConnectionDialog = new ConnectionDialog(SaveCameraNameDialog.this.getActivity());
        mConnectionDialog.setCancelable(false);
    }

    /**
     * Guarded so that a delayed auto-dismiss does nothing if the dialog has already closed.
     */
    private void dismissConnectionDialog() {
        if (mConnectionDialog.isShowing()) {
            mConnectionDialog.dismiss();
        }
    }

    /**
     * Switches the state first and shows the dialog only if it is hidden, so repeated calls reuse
     * the one ConnectionDialog.
     */
    public void showConnectingDialog(int stringId) {
        mConnectionDialog.changeToLoadingState(stringId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
    }

    private void showConnectSuccessfullyDialog(int stringId, boolean autoDismiss) {
        mConnectionDialog.changeToSuccessState(stringId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
        if (autoDismiss) {
            mUiHandler.postDelayed(() -> {
                dismissConnectionDialog();
            }, 500);
        }
    }

    private void showFailedToConnectDialog(int stringId, boolean autoDismiss) {
        mConnectionDialog.changeToFailureState(stringId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
        if (autoDismiss) {
            mUiHandler.postDelayed(() -> {
                dismissConnectionDialog();
            }, 500);
        }
    }

    /**
     * Status text changes are dropped while the ConnectionDialog is hidden.
     */
    private void changeConnectionStatusText(int stringId) {
        if (mConnectionDialog.isShowing()) {
            mConnectionDialog.changeConnectionStatusText(stringId);
        }
    }

    private void connectToCameraAsync(DiscoveredCamera camera) {
        Log.d(TAG, "---------- Creating socket connection with camera.");
        WiFiCamera cam = (WiFiCamera) camera.averCameraObj();
        // Connecting blocks, including the sleeps between retries, so it runs off the UI thread;
        // every UI change is posted back through mUiHandler.
        new Thread(() -> {
            int numberOfRetries = 3;
            float backoffFactor = 1.5F;
            if (!tryToConnectToCamera(cam, numberOfRetries, backoffFactor)) {
                mUiHandler.post(() -> {
                    leaveDialog(false, R.string.modal_p2p_failed_title);
                });
                return;
            }
            mUiHandler.post(() -> {
                changeConnectionStatusText(R.string.modal_camera_connect_success_msg);
            });
            // The 1000 ms delay keeps the connected message visible before the status changes and
            // the update thread starts.
            mUiHandler.postDelayed(() -> {
                changeConnectionStatusText(R.string.camera_update_info_message);
                updateNameAndPasscodeAsync(cam);
            }, 1000);
        }).start();
    }

    /**
     * Makes numberOfRetries + 1 attempts, so 3 gives four tries. Only ERROR_SOCKET is retried; any
     * other failed result returns false at once. Waits grow by backoffFactor: 3000, 4500, 6750 and
     * 10125 ms. The last wait still happens after the fourth failure, before false is returned, so
     * the worst case sleeps 24375 ms.
     */
    private boolean tryToConnectToCamera(WiFiCamera cam, int numberOfRetries,
                                         float backoffFactor) {
        long msTimeout = 3000L;
        while (numberOfRetries >= 0) {
            WirelessCamera.ConnectResult result = cam.connectAsAdmin(new CameraListener());
            if (result == WirelessCamera.ConnectResult.SUCCESS) {
                return true;
            } else if (result != WirelessCamera.ConnectResult.ERROR_SOCKET) {
                return false;
            }
            waitInMilliSeconds(msTimeout);
            // The compound assignment truncates the float product back to long; with 1.5 each step
            // here is exact.
            msTimeout *= backoffFactor;
            --numberOfRetries;
        }
        return false;
    }

    private static void waitInMilliSeconds(long milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {

        }
    }

    /**
     * An exception from either command produces the failure state. On the success path,
     * leaveDialog runs first and then an EventBusTag carrying the saved camera is posted to the
     * default EventBus.
     */
    private void updateNameAndPasscodeAsync(WiFiCamera cam) {
        new Thread(() -> {
            try {
                cam.sendUpdateNameAndPasscodeCmd(mNewCameraName, mNewPasscode);
                cam.sendUpdateUpnpConfigCmd();
                mUiHandler.post(() -> {
                    leaveDialog(true, R.string.add_camera_successfully);
                    CameraListFragment.EventBusTag tag = new CameraListFragment.EventBusTag();
                    tag.camera = mCamera;
                    EventBus.getDefault().post(tag);
                });
            } catch (Exception e) {
                mUiHandler.post(() -> {
                    leaveDialog(false, R.string.modal_p2p_failed_title);
                });
            }
        }).start();
    }

    /**
     * Passed to each connectAsAdmin call; both callbacks have empty bodies, so they cause no
     * action during this flow.
     */
    private class CameraListener implements WirelessCamera.Listener {

        private CameraListener() {

        }

        @Override
        public void onDisconnected(Throwable t) {

        }

        @Override
        public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response response) {

        }

    }

    private class SaveCameraNameDialogCallback implements Callback {

        /**
         * Called from the parent's onClick after the form has already been dismissed.
         */
        @Override
        public void onInput(DiscoveredCamera camera, String name, String passcode) {
            mNewCameraName = name;
            mNewPasscode = passcode;
            showConnectingDialog(R.string.modal_wifi_connect_camera_msg);
            connectToCameraAsync(camera);
        }

        @Override
        public void onCancel() {
            SaveCameraNameDialog.this.dismiss();
        }

    }

}
