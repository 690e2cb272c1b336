/*
 * Guides the user through setting up a camera that runs its own WiFi access point. The phone joins
 * the camera's AP, finds the camera's UPnP description at a remembered or default IP, and opens an
 * admin socket connection. It then asks for a home WiFi network plus a camera name and passcode,
 * sends them to the camera, and waits up to 40 seconds before opening the dashboard. On API 29 and
 * above, joining the AP is delegated to CoreApplication, which answers through
 * CameraApConnectHandle; below that, a background thread joins with WiFiHelper. Blocking work runs
 * on new threads and hands UI steps back to the main thread, where most runnables first check
 * mIsActivityLive. The camera object arrives as a sticky EventBus event and must be present before
 * the socket step calls changeIpAddress on it.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.UpnpUtil;
import com.alnorex.sphere3.camera.model.ApModeCamera;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.GeneralWiFiAP;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.dialog.ConnectionDialog;
import com.alnorex.sphere3.dialog.YesOrNoDialog;
import com.alnorex.sphere3.fragment.ConnectToWiFiDialog;
import com.alnorex.sphere3.fragment.SaveCameraDialog;
import com.alnorex.sphere3.model.wifi.WiFiHelper;
import com.alnorex.sphere3.pref.ApModeSharedPref;
import com.alnorex.sphere3.util.NetworkHelper;
import com.google.common.base.Strings;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApModeActivity extends CoreBaseActivity {

    /**
     * Read once in onCreate: the quoted SSID is the network onBackPressed returns to, and the
     * target SSID is the camera AP to join and the source of the MAC address.
     */
    public static final String EXTRA_CURRENT_WIFI_QUOTED_SSID = "extra_current_wifi_quoted_ssid";
    public static final String EXTRA_TARGET_AP_MODE_CAMERA_SSID = "extra_target_ap_mode_camera_ssid";

    /**
     * Posted as a sticky EventBus event; onCameraReceived keeps the camera and extracts an
     * ApModeCamera only for the WIFI_AP type.
     */
    public static class EventBusTag {
        public DiscoveredCamera camera;
    }

    /**
     * 40,000 ms, so the countdown starts at "40" seconds and the dashboard opens once this window
     * has passed after the switch commands.
     */
    private static final int SUCCESS_DELAY = 1000*40;
    /**
     * Per-attempt Volley timeout for each UPnP description request, used to build
     * mDefaultRetryPolicy.
     */
    private static final int REQUEST_TIME_OUT_MS = 5000;
    public static final String TAG = ApModeActivity.class.getSimpleName();

    /**
     * Set true in onCreate and false in onBackPressed and onDestroy; most posted runnables return
     * early once it is false, so late network results do not touch dialogs of a leaving activity.
     */
    private boolean mIsActivityLive;
    private String mCurrentWiFiQuotedSSID;
    private String mTargetApModeCameraSSID;
    private DiscoveredCamera mTargetCamera;
    private ApModeCamera mTargetApModeCamera;
    /**
     * Networks offered to the user in ConnectToWiFiDialog as targets for the camera.
     */
    private Map<String, GeneralWiFiAP> mOtherWiFiAPs;
    private ConnectionDialog mConnectionDialog;
    private YesOrNoDialog mRetryDialog;
    private YesOrNoDialog mGoWifiSettingDialog;
    private ConnectToWiFiDialog mConnectToWiFiDialog;
    /**
     * Null until ConnectToWiFiDialogCallback stores the user's choice; read later by the switch
     * commands, the success wait and the onResume check.
     */
    GeneralWiFiAP mSelectedWiFiAP;
    private String mSelectedWiFiApPassword;
    /**
     * Set by connectToCameraAsync; reused by the retry callback and for the friendly name shown in
     * the save dialog.
     */
    private UPnPDevice mUPnPDevice;
    private RequestQueue mRequestQueue;
    private DefaultRetryPolicy mDefaultRetryPolicy;
    /**
     * Main-looper handler that background threads use to run dialog changes on the UI thread.
     */
    Handler mUiHandler;
    private RetryToConnectToCameraWiFiApCallback mRetryToConnectToCameraWiFiApCallback;
    private RetryToConnectToCameraCallback mRetryToConnectToCameraCallback;
    private ConnectToWiFiDialogCallback mConnectToWiFiDialogCallback;

    private SaveCameraDialogCallback mSaveCameraDialogCallback;
    goSettingsCofigWifiCallback mGoSettingsCofigWifiCallback;
    private CountDownTimer mCountDownTimer;

    // The MAC address is the part of the SSID after the last '-'.
    private static String parseMacAddress(String ssid){
        // Example: "CAM-00AA11" gives "00AA11"; a name with no '-' gives null; a name ending in
        // '-' gives an empty string, because lastIndexOf never returns a value at or past the
        // length.
        int idxOfDelim = ssid.lastIndexOf('-');
        if(idxOfDelim < 0 || idxOfDelim >= ssid.length()){
            return null;
        }
        return ssid.substring(idxOfDelim + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_mode);
        Log.d(TAG, "ApModeActivity onCreate");
        mIsActivityLive = true;

        Intent intent = getIntent();
        if (intent != null) {
            mTargetApModeCameraSSID = intent.getStringExtra(EXTRA_TARGET_AP_MODE_CAMERA_SSID);
            mCurrentWiFiQuotedSSID = intent.getStringExtra(EXTRA_CURRENT_WIFI_QUOTED_SSID);
        }

        // The network list is captured once here, so the WiFi selection dialog shows this
        // snapshot.
        mOtherWiFiAPs = coreApplication().cameraManager().getOtherAPs();
        mUiHandler = new Handler(Looper.getMainLooper());
        createConnectionDialog();
        createRetryDialog();
        mRetryToConnectToCameraWiFiApCallback = new RetryToConnectToCameraWiFiApCallback();
        mRetryToConnectToCameraCallback = new RetryToConnectToCameraCallback();
        mConnectToWiFiDialogCallback = new ConnectToWiFiDialogCallback();
        mSaveCameraDialogCallback = new SaveCameraDialogCallback();
        createGoWifiSettingDialog();
        mGoSettingsCofigWifiCallback = new goSettingsCofigWifiCallback();
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // With backoff multiplier 0, Volley keeps the timeout at 5000 ms for each of the up to 4
        // attempts (1 try plus 3 retries), so one host can take about 20 s before it is skipped.
        mDefaultRetryPolicy = new DefaultRetryPolicy(
                REQUEST_TIME_OUT_MS,
                3,
                0.0f
        );
        mUPnPDevice = null;

        // Created before the first connection attempt because the API 29+ path registers it with
        // CoreApplication inside connectToCameraWiFiApAsync.
        mCameraApConnectHandle = new CameraApConnectHandle();


        showConnectingDialog(R.string.modal_wifi_connect_camera_msg);
        // Passing true allows one automatic rerun of the whole AP connection if no candidate IP
        // answers. Retry-dialog paths pass false, so a second failure goes straight to the dialog.
        connectToCameraWiFiApAsync(true);
    }

    /**
     * Set when, after the switch, the phone is not on the chosen network; onResume then rechecks
     * each time the user comes back from the system WiFi settings.
     */
    boolean needConfigWifi = false;
    /**
     * Set when the fragment state is already saved and the WiFi dialog cannot be shown; onResume
     * shows it once the activity is in front again.
     */
    private boolean mPendingConnectToWiFiDialog = false;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "ApModeActivity onResume");

        if (mPendingConnectToWiFiDialog && mIsActivityLive) {
            mPendingConnectToWiFiDialog = false;
            showConnectToWiFiDialog();
        }

        // On return from settings: if the phone is now on the selected SSID the flow ends by
        // leaving the activity; otherwise the settings prompt is shown again with the same
        // callback.
        if(needConfigWifi){
            if(mSelectedWiFiAP != null){
                if(checkSysWiFiMatchSelectTarget(mSelectedWiFiAP.ssid()) == true) {
                    needConfigWifi = false;
                    dismissmGoWifiSettingDialog();
                    onBackPressed();
                }
                else{
                    showGoWifiSettingDialog(getString(R.string.wifi_change_msg
                            , mSelectedWiFiAP.ssid()
                            , mSelectedWiFiAP.ssid())
                            , mGoSettingsCofigWifiCallback);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "ApModeActivity onStart");
        // The guard avoids a double registration when onStart runs again. Because the subscriber
        // is sticky, the last EventBusTag is delivered right away on registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "ApModeActivity onStop");
        // On API 29+, a non-empty bound SSID means the app still holds the camera AP; stopping the
        // activity releases it and leaves the flow instead of keeping it on the camera network.
        if (Build.VERSION.SDK_INT >= 29){
            if(!coreApplication().getCurrenBindWifiSSID().equalsIgnoreCase("")){
                coreApplication().disconnectCameraAp();
                onBackPressed();
            }
        }

        // Paired with the registration in onStart, so events are received only while started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsActivityLive = false;
        Log.d(TAG,"ApModeActivity onDestroy()");
        // Cancels the countdown and the pending dashboard runnable so neither fires on a destroyed
        // activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mDismissDialogRunnable != null) {
            mUiHandler.removeCallbacks(mDismissDialogRunnable);
        }
        // Cancels Volley requests that carry this activity as their tag.
        mRequestQueue.cancelAll(this);
        dismissConnectionDialog();
        dismissRetryDialog();
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed()");
        // Cleared first so UI runnables that are already posted become no-ops during the exit.
        mIsActivityLive = false;
        // 3. disconnect to p2p and go back to wifi mode
        if (mTargetApModeCamera != null) {
            mTargetApModeCamera.disconnectAtUiThread();
        }
        // Reconnects only when the phone is on a different network from the one it had at launch;
        // if it is already back there, nothing is changed.
        String currentWifiQuotedSSID = WiFiHelper.getWiFiQuotedSSID(this);
        if (!currentWifiQuotedSSID.equals(mCurrentWiFiQuotedSSID)) {
            // connect to previous wifi when leaving AP mode.
            WiFiHelper.connectToSavedWiFi(this, mCurrentWiFiQuotedSSID);
        }
        super.onBackPressed();
    }

    private void createConnectionDialog() {
        mConnectionDialog = new ConnectionDialog(this);
        // Not cancelable so the user cannot dismiss the progress while background threads are
        // still working.
        mConnectionDialog.setCancelable(false);
    }

    private void dismissConnectionDialog() {
        if (mConnectionDialog.isShowing()) {
            mConnectionDialog.dismiss();
        }
    }

    /**
     * One dialog instance serves the loading, success and failure states; the state is switched
     * first and the dialog shown only if it is hidden.
     */
    public void showConnectingDialog(int statusTextResId) {
        mConnectionDialog.changeToLoadingState(statusTextResId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
    }

    /**
     * With autoDelay, the dialog closes 500 ms after the success state is shown; callers here pass
     * false and close it themselves.
     */
    private void showConnectSuccessfullyDialog(int statusTextResId, boolean autoDelay) {
        mConnectionDialog.changeToSuccessState(statusTextResId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
        if (autoDelay) {
            mUiHandler.postDelayed(
                    () -> { // this is a lambda runnable
                        dismissConnectionDialog();
                    }, 500L);
        }
    }

    private void showFailedToConnectDialog(int statusTextResId, boolean autoDelay) {
        mConnectionDialog.changeToFailureState(statusTextResId);
        if (!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
        if (autoDelay) {
            mUiHandler.postDelayed(
                    () -> { // this is a lambda runnable
                        dismissConnectionDialog();
                    }, 500L);
        }
    }

    /**
     * Updates are dropped while the dialog is hidden, so a status change arriving after a dismiss
     * has no visible effect.
     */
    private void changeConnectionStatusText(int statusTextResId) {
        if (mConnectionDialog.isShowing()) {
            mConnectionDialog.changeConnectionStatusText(statusTextResId);
        }
    }

    /**
     * A single retry dialog is reused; showRetryDialog swaps its message and its Yes/No callback
     * for each failure kind.
     */
    private void createRetryDialog() {
        mRetryDialog = YesOrNoDialog.builder(this)
                .title(getString(R.string.model_failed_title))
                .message(getString(R.string.modal_p2p_failed_title))
                .yesBtnText(getString(R.string.try_again))
                .build();
        mRetryDialog.setCancelable(false);
    }

    private void dismissRetryDialog() {
        if (mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
        }
        // Clearing the callback keeps a stale retry action from running the next time the dialog
        // is reused.
        mRetryDialog.setCallback(null);
    }

    private void showRetryDialog(String message, YesOrNoDialog.Callback callback) {
        mRetryDialog.setMessageText(message);
        mRetryDialog.setCallback(callback);
        if (!mRetryDialog.isShowing()) {
            mRetryDialog.show();
        }
    }

    private void createGoWifiSettingDialog() {
        // The message set here is replaced by showGoWifiSettingDialog before each display.
        mGoWifiSettingDialog = YesOrNoDialog.builder(this)
                .title(getString(R.string.wifi_change_title))
                .message(getString(R.string.wifi_change_title))
                .yesBtnText(getString(R.string.ok))
                .build();
        mGoWifiSettingDialog.setCancelable(false);
    }

    private void dismissmGoWifiSettingDialog() {
        if (mGoWifiSettingDialog.isShowing()) {
            mGoWifiSettingDialog.dismiss();
        }
        mGoWifiSettingDialog.setCallback(null);
    }

    final void showGoWifiSettingDialog(String message, YesOrNoDialog.Callback callback) {
        mGoWifiSettingDialog.setMessageText(message);
        mGoWifiSettingDialog.setCallback(callback);
        if (!mGoWifiSettingDialog.isShowing()) {
            mGoWifiSettingDialog.show();
        }
    }


    private void showConnectToWiFiDialog() {
        Log.d(TAG, "---------- Configuring camera network, Network selection dialog");
        // Present a dialog for user to select SSID and input password for camera.
        mConnectToWiFiDialog = new ConnectToWiFiDialog();
        // A new fragment is created each time; the user's choice comes back through
        // ConnectToWiFiDialogCallback, and cancelling ends the flow.
        mConnectToWiFiDialog.setData(mCurrentWiFiQuotedSSID, mOtherWiFiAPs,
                mConnectToWiFiDialogCallback);
        mConnectToWiFiDialog.setCancelable(false);
        mConnectToWiFiDialog.show(getSupportFragmentManager(),
                ConnectToWiFiDialog.class.getSimpleName());
    }

    private void showSaveCameraDialog(String cameraName) {
        Log.d(TAG, "---------- showing Camera name and passcode view");
        // Relies on showConnectToWiFiDialog having set mConnectToWiFiDialog, which the
        // WiFi-selection callback guarantees on the normal path.
        mConnectToWiFiDialog.dismiss();
        SaveCameraDialog saveCameraDialog = new SaveCameraDialog();
        saveCameraDialog.setData(cameraName, mTargetCamera, mSaveCameraDialogCallback);
        saveCameraDialog.setCancelable(false);
        saveCameraDialog.show(getSupportFragmentManager(), SaveCameraDialog.class.getSimpleName());
    }

    private void showSuccessfulAndWaitForUpnpUpdatedDialog() {
        Log.d(TAG, "---------- Configuration successful.");
        // Dismiss connection dialog after 40 secs.
        long delayTimeInitTimerMs = SUCCESS_DELAY;

        // %02d pads to two digits, so 9 seconds shows as "09"; the first text shows 40.
        String timerText = String.format("%s %02d %s",
                getString(R.string.time_left),
                TimeUnit.MILLISECONDS.toSeconds(delayTimeInitTimerMs),
                getString(R.string.timer_seconds));

        mConnectionDialog.setTimerTxtVisible(true);
        mConnectionDialog.setTimerTxt(timerText);


        showConnectSuccessfullyDialog(R.string.modal_connect_wifi_success_msg, false);

        // The timer is created on the main thread, so its callbacks arrive there. toSeconds
        // truncates, so a tick at 39,990 ms shows 39; onFinish shows 00.
        mCountDownTimer = new CountDownTimer(delayTimeInitTimerMs, 1000) {
            public void onTick(long millisUntilFinished) {
                final String timerText = String.format("%s %02d %s",
                        getString(R.string.time_left),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished),
                        getString(R.string.timer_seconds));
                mUiHandler.post(() -> {
                    if (!mIsActivityLive) {
                        return;
                    }
                    mConnectionDialog.setTimerTxt(timerText);
                });
            }

            public void onFinish() {
                final String timerText = String.format("%s %02d %s",
                        getString(R.string.time_left),
                        0, getString(R.string.timer_seconds));
                mUiHandler.post(() -> {
                    if (!mIsActivityLive) {
                        return;
                    }
                    mConnectionDialog.setTimerTxt(timerText);
                });
            }
        };

        Log.d(TAG, "---------- Waiting for camera for switching to WiFi mode.");
        // start countdown timer
        mCountDownTimer.start();

        //if sdk version over 29, skip auto change wifi progress
        if (Build.VERSION.SDK_INT >= 29){
            coreApplication().disconnectCameraAp();
            new Thread(() -> {
                long current_time = System.currentTimeMillis();
                while(NetworkHelper.isNetworkAvailable(getApplicationContext()) != true){
                    long delay_time = delayTimeInitTimerMs - (System.currentTimeMillis() - current_time);
                    if (delay_time >= 0){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        needConfigWifi = true;
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(needConfigWifi == true){
                            showGoWifiSettingDialog(getString(R.string.wifi_change_msg
                                    , mSelectedWiFiAP.ssid()
                                    , mSelectedWiFiAP.ssid())
                                    , mGoSettingsCofigWifiCallback);
                        }else{
                            if(checkSysWiFiMatchSelectTarget(mSelectedWiFiAP.ssid()) == true){
                                long delay_time = delayTimeInitTimerMs - (System.currentTimeMillis() - current_time);
                                Log.d(TAG, "delay time = " + (delay_time/1000) );
                                // If the 40 s window has already passed by the time the check
                                // runs, the flow leaves instead of opening the dashboard.
                                if (delay_time < 0 ){
                                    onBackPressed();
                                }
                                else{
                                    mUiHandler.postDelayed(mDismissDialogRunnable, delay_time);
                                }
                            }else{
                                needConfigWifi = true;
                                showGoWifiSettingDialog(getString(R.string.wifi_change_msg
                                        , mSelectedWiFiAP.ssid()
                                        , mSelectedWiFiAP.ssid())
                                        , mGoSettingsCofigWifiCallback);
                            }
                        }
                    }
                });

            }).start();
        }else{
            // Below API 29 the dashboard runnable is queued for the full 40 s, and the phone is
            // asked to join the selected network with the password the user entered.
            mUiHandler.postDelayed(mDismissDialogRunnable, delayTimeInitTimerMs);
            if (mSelectedWiFiAP.isSecureNetwork()) {
                WiFiHelper.connectToSecureWiFi(this,
                        mSelectedWiFiAP.ssid(), mSelectedWiFiApPassword);
            } else {
                WiFiHelper.connectToOpenWiFi(this, mSelectedWiFiAP.ssid());
            }
        }
    }

    /**
     * Ends the success wait by stopping the countdown, closing the dialog and opening the
     * dashboard for the camera SSID; the activity itself stays open.
     */
    Runnable mDismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            // A failure to dismiss is only logged so that the dashboard still opens.
            try {
                // Close connection dialog.
                dismissConnectionDialog();
            } catch (Throwable throwable) {
                Log.d(TAG, "dismissConnectionDialog", throwable);
            }
            
            // show dashboard
            showDashboard(mTargetApModeCameraSSID);
        }
    };

    /**
     * Returns false without network. Otherwise it strips quotes and compares case-insensitively:
     * "\"HomeNet\"" matches "homenet". The log line reads mSelectedWiFiAP, so the user must have
     * chosen a network first.
     */
    final boolean checkSysWiFiMatchSelectTarget(String TargetSSID){

        if(NetworkHelper.isNetworkAvailable(getApplicationContext()) == false){
            return false;
        }

        String CurrentSSID = WiFiHelper.getWiFiQuotedSSID(getApplicationContext()).replace("\"","");

        Log.d(TAG, "Select Wifi SSID = " + mSelectedWiFiAP.ssid() + ", System Wifi SSID = " + CurrentSSID);

        if(CurrentSSID.equalsIgnoreCase(TargetSSID) == true){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Step one of the flow. A null SSID posts an exit; API 29+ hands the join to CoreApplication;
     * older versions wait 5 s, join the AP if not already on it, wait 3 s more, then run the P2P
     * search on the same thread.
     */
    private void connectToCameraWiFiApAsync(boolean alwaysSkipReCreateSocket) {
        String targetAPModeCameraSSID = mTargetApModeCameraSSID;
        if (targetAPModeCameraSSID == null) {
            Log.d(TAG,  "---------- AP mode camera SSID is null");
            mUiHandler.post(() -> { // this is a lambda runnable
                if (!mIsActivityLive) {
                    return;
                }
                dismissConnectionDialog();
                // leave activity.
                onBackPressed();
            });
            return;
        }
        String quotedSSID = WiFiHelper.quoteSSID(targetAPModeCameraSSID);

        //use API
        if (Build.VERSION.SDK_INT >= 29){
            Log.d(TAG,"call application tryConnectSelectCameraAp");
            coreApplication().registerCameraApConnectCallback(mCameraApConnectHandle);
            coreApplication().tryConnectSelectCameraAp(mTargetApModeCameraSSID
                    ,"Smartadmin"
                    ,alwaysSkipReCreateSocket
            );
        }else{
            new Thread(() -> {
                Log.d(TAG,  "---------- Connecting to " + quotedSSID);
                // 1. connect to AP mode camera wifi
                // add delay to wait for camera wifi to be ready.
                waitInMilliSeconds(5000);
                String currentWiFiQuotedSSID = WiFiHelper.getWiFiQuotedSSID(getApplicationContext());
                if (!currentWiFiQuotedSSID.equals(quotedSSID)) {
                    // try to connect to the ap mode camera wifi
                    Log.d(TAG,  "---------- Trying to connect to " + quotedSSID + ", current is [" + currentWiFiQuotedSSID + "]");
                    // Up to 4 join attempts with growing waits (see tryToConnectToCameraWiFiAP); a
                    // false result shows the retry dialog that restarts this method.
                    boolean connectToCameraWiFi = tryToConnectToCameraWiFiAP(mTargetApModeCameraSSID, "Smartadmin", 3, 1.5f);
                    if (!connectToCameraWiFi) {
                        String message = String.format("%s(%s)... %s!\n%s",
                                getString(R.string.connect_camera_network),
                                mTargetApModeCameraSSID,
                                getString(R.string.error),
                                getString(R.string.please_try_again));

                        mUiHandler.post(() -> { // this is a lambda runnable
                            if (!mIsActivityLive) {
                                return;
                            }
                            dismissConnectionDialog();
                            showRetryDialog(message, mRetryToConnectToCameraWiFiApCallback);
                        });
                        return;
                    }
                }

                Log.d(TAG, "---------- Connected to camera network ..");
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }
                    changeConnectionStatusText(R.string.modal_wifi_connected_camera_msg);
                });
                waitInMilliSeconds(3000);
                // 2. connect to p2p
                // check if upnp xml file exists.
                String macAddr = parseMacAddress(mTargetApModeCameraSSID);

                Log.d(TAG, " ---------- macAddr : " + macAddr);

                if(macAddr == null) {
                    Log.d(TAG,  "---------- AP mode camera mac address is null");
                    mUiHandler.post(() -> { // this is a lambda runnable
                        if (!mIsActivityLive) {
                            return;
                        }
                        dismissConnectionDialog();
                        // leave activity.
                        onBackPressed();
                    });
                }

                // Looks up the IP saved for this MAC by an earlier successful UPnP fetch, so that
                // address is tried first.
                String ip = ApModeSharedPref.instance(getApplicationContext()).getApModeCameraLastIp(macAddr);

                Log.d(TAG, " ---------- ip : " + ip);

                ArrayList<InetAddress> ipAddrs = getCameraIpAddrs(ip);
                connectToCameraP2p(macAddr, ipAddrs, alwaysSkipReCreateSocket);
            }).start();
        }

    }

    /**
     * Yes opens the system WiFi settings; onResume performs the check on return because
     * needConfigWifi is still set. No leaves the flow.
     */
    class goSettingsCofigWifiCallback implements YesOrNoDialog.Callback {
        private goSettingsCofigWifiCallback() {
        }

        @Override
        public void onYes() {

            //show wifi setting page
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(intent);

        }

        @Override
        public void onNo() {
            Log.d(TAG,"---------- goSettingsCofigWifiCallback.onNo()");
            onBackPressed();
        }
    }

    /**
     * Null gives the default camera addresses in set order. Otherwise the last known IP comes
     * first, followed by the defaults without it; for defaults {A,B,C} and last IP B the list is
     * B, then A and C. Guava's forString throws on a string that is not an IP literal.
     */
    private ArrayList<InetAddress> getCameraIpAddrs(String ip){
        ArrayList<InetAddress> hostAddrs = new ArrayList<InetAddress>();

        if(ip == null) {
            hostAddrs.addAll(CameraConstant.AP_MODE_CAMERA_IP_ADDRESS_SET);
        }else{

            InetAddress lastIp = InetAddresses.forString(ip);

            // non-duplicate hostAddrs.
            Set<InetAddress> ipSet = new HashSet<>(CameraConstant.AP_MODE_CAMERA_IP_ADDRESS_SET);

            // remove the one in ArrayList.
            ipSet.remove(lastIp);

            // add previous browsed ip in first item in list.
            hostAddrs.add(lastIp);

            hostAddrs.addAll(ipSet);
        }

        return hostAddrs;
    }

    /**
     * Tries candidates in order and uses the first that returns a UPnP description. Its IP is
     * saved under the MAC even when the camera turns out to be busy. A non-empty current connected
     * IP means another client holds the camera, so the retry dialog is shown instead of
     * connecting.
     */
    private void connectToCameraP2p(String macAddr, ArrayList<InetAddress> ipAddrs, boolean alreadyRecreateSocket) {

        boolean foundCameraIp = false;
        for (InetAddress hostAddr : ipAddrs) {
            Log.d(TAG, "---------- Try to get the UPnP xml file: " + hostAddr.getHostAddress());
            UPnPDevice upnpDevice = tryToGetUpnpXML(hostAddr);
            if (upnpDevice == null) {
                continue;
            }

            ApModeSharedPref.instance(getApplicationContext()).setApModeCameraLastIp(macAddr, hostAddr.getHostAddress());

            // camera is already connected by someone else.
            String currentConnectedIp = upnpDevice.getCurrentConnectedIP();
            if(!Strings.isNullOrEmpty(currentConnectedIp)) {
                String errorMsg1 = String.format("---------- Camera [%1$s] is already connected by someone [%2$s]", upnpDevice.getFriendlyName(), currentConnectedIp);
                Log.d(TAG, errorMsg1);

                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }

                    dismissConnectionDialog();
                    showRetryDialog(getString(R.string.camera_is_already_connected_by_someone), mRetryToConnectToCameraWiFiApCallback);
                });
                foundCameraIp = true;
                break;
            }
            foundCameraIp = true;

            mUiHandler.post(() -> { // this is a lambda runnable
                if (!mIsActivityLive) {
                    return;
                }

                changeConnectionStatusText(R.string.modal_wifi_connected_p2p_msg);
                connectToCameraAsync(upnpDevice);
            });

            break;
        }
        // If no candidate answered, a true flag reruns the AP connection with false; a second miss
        // then shows the retry dialog. Example: onCreate passes true, so one full automatic rerun
        // happens before the user is asked.
        if (!foundCameraIp) {
            Log.d(TAG, "---------- No camera ip is found.");
            // retry connecting to the camera AP once more before giving up.
            if (alreadyRecreateSocket) {
                mUiHandler.post(() -> { // this is a lambda runnable
                    connectToCameraWiFiApAsync(false);
                });
            } else {
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }

                    dismissConnectionDialog();
                    showRetryDialog(getString(R.string.modal_p2p_failed_title), mRetryToConnectToCameraWiFiApCallback);
                });
            }
        }
    }

    /**
     * Makes remain+1 attempts. Each attempt requests the join, waits, then checks that WiFi is
     * connected; a refused join request returns false at once. With remain 3 and wait 1.5 the
     * waits are 5000, 7500, 11250 and 16875 ms, about 40.6 s in all.
     */
    private boolean tryToConnectToCameraWiFiAP(String targetAPModeCameraSSID, String password,
                                               int remain, float wait) {
        long delay = 5000L;
        for (int i = remain; i >= 0; --i) {
            boolean success = WiFiHelper.connectToSecureWiFi(getApplicationContext(), targetAPModeCameraSSID, password);
            if (!success) {
                Log.e(TAG, "############################# Here 2");
                return false;
            }
            waitInMilliSeconds(delay);
            success = WiFiHelper.isWiFiConnected(getApplicationContext());
            if (success) {
                Log.e(TAG, "############################# Here 3");
                return true;
            }
            delay *= wait;
        }
        Log.e(TAG, "############################# Here 666");
        return false;
    }

    /**
     * A null result is treated by the caller as "no camera at this address", and the next
     * candidate is tried.
     */
    private UPnPDevice tryToGetUpnpXML(InetAddress hostAddr) {
        return UpnpUtil.getUpnpDevice(mRequestQueue, mDefaultRetryPolicy, this, hostAddr, TAG);
    }

    /**
     * Step three: stores the device and points the camera at its IP. A background thread then
     * opens the admin connection; success shows the success state and, 1 s later, the WiFi
     * selection. Failure shows a retry dialog that can reuse mUPnPDevice.
     */
    private void connectToCameraAsync(UPnPDevice upnpDevice) {
        Log.d(TAG, "---------- Creating socket connection with camera.");
        mUPnPDevice = upnpDevice;
        mTargetApModeCamera.changeIpAddress(upnpDevice.getIpAddress());

        new Thread(() -> {
            final boolean isSuccess = tryToConnectToCamera(mTargetApModeCamera, 3, 1.5f);
            if (!isSuccess) {
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }

                    showRetryDialog(getString(R.string.modal_p2p_failed_title), mRetryToConnectToCameraCallback);
                });
                return;
            }
            mUiHandler.post(() -> { // this is a lambda runnable
                if (!mIsActivityLive) {
                    return;
                }
                showConnectSuccessfullyDialog(R.string.modal_camera_connect_success_msg, false);
            });
            // ask user to select the WiFi network for the camera
            mUiHandler.postDelayed(
                    () -> { // this is a lambda runnable
                        if (!mIsActivityLive) {
                            return;
                        }
                        dismissConnectionDialog();
                        // Showing a DialogFragment after state is saved would fail the fragment
                        // transaction, so the dialog is deferred to onResume.
                        if (getSupportFragmentManager().isStateSaved()) {
                            mPendingConnectToWiFiDialog = true;
                            return;
                        }
                        showConnectToWiFiDialog();
                    }, 1000L);
        }).start();
    }

    /**
     * Makes remain+1 attempts, and only ERROR_SOCKET is retried; any other failure result returns
     * false at once. With 3 and 1.5 the waits are 3000, 4500, 6750 and 10125 ms; the last wait
     * also runs before false is returned.
     */
    private boolean tryToConnectToCamera(ApModeCamera cam, int remain, float wait) {
        long delay = 3000L;
        for (int i = remain; i >= 0; --i) {
            WirelessCamera.ConnectResult result = cam.connectAsAdmin(
                    new ApModeCameraListener());
            if (result == WirelessCamera.ConnectResult.SUCCESS) {
                return true;
            }
            if (result != WirelessCamera.ConnectResult.ERROR_SOCKET) {
                Log.e(TAG, "############################# There 1");
                return false;
            }
            waitInMilliSeconds(delay);
            delay *= wait;
        }
        Log.e(TAG, "############################# There 666");
        return false;
    }

    /**
     * Sends name and passcode, then the network settings (secure or open form), the UPnP settings
     * and finally the mode switch, in that order on one thread. Any exception stops the sequence,
     * shows a toast and leaves the flow.
     */
    private void switchCameraFromApToWifiModeAsync(String cameraName, String passcode) {
        new Thread(() -> {
            try {
                Log.d(TAG, "---------- Update camera name and passcode.");
                mTargetApModeCamera.sendUpdateNameAndPasscodeCmd(cameraName, passcode);
                Log.d(TAG, "---------- Switching camera from AP mode to WiFi mode.");
                if (mSelectedWiFiAP.isSecureNetwork()) {
                    mTargetApModeCamera.sendUpdateWiFiConfCmd(
                            mSelectedWiFiAP.ssid(), mSelectedWiFiApPassword);
                } else {
                    mTargetApModeCamera.sendUpdateOpenWiFiConfCmd(mSelectedWiFiAP.ssid());
                }
                mTargetApModeCamera.sendUpdateUpnpConfigCmd();
                mTargetApModeCamera.sendSwitchCameraFuncModeCmd();
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }
                    showSuccessfulAndWaitForUpnpUpdatedDialog();
                });
            } catch (Exception ex) {
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }
                    Toast.makeText(this, R.string.modal_p2p_failed_title, Toast.LENGTH_SHORT).show();

                    onBackPressed();
                });
            }
        }).start();
    }
    /**
     * An interrupt ends the sleep early and is ignored, so callers continue as if the full time
     * had passed.
     */
    private static void waitInMilliSeconds(long milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * The dashboard is started on top of this activity, which is not finished here.
     */
    private void showDashboard(String targetAPModeCameraSSID) {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("extra_current_ap_mode_camera_ssid", targetAPModeCameraSSID);
        startActivity(intent);
    }

    /**
     * Yes restarts from joining the camera AP with the flag false, so a further miss goes straight
     * back to this dialog rather than to an automatic rerun.
     */
    private class RetryToConnectToCameraWiFiApCallback implements YesOrNoDialog.Callback {
        @Override
        public void onYes() {
            showConnectingDialog(R.string.modal_wifi_connect_camera_msg);

            connectToCameraWiFiApAsync(false);
        }

        @Override
        public void onNo() {
            Log.d(TAG,"---------- RetryToConnectToCameraWiFiApCallback.onNo()");
            onBackPressed();
        }
        
    }

    /**
     * Yes restarts from joining the AP if the phone has left the camera network; otherwise it
     * retries only the socket step with the last UPnP device.
     */
    private class RetryToConnectToCameraCallback implements YesOrNoDialog.Callback {
        @Override
        public void onYes() {
            String quotedSSID = WiFiHelper.quoteSSID(mTargetApModeCameraSSID);
            String currentWiFiQuotedSSID = WiFiHelper.getWiFiQuotedSSID(ApModeActivity.this);
            if (!currentWiFiQuotedSSID.equals(quotedSSID)){
                showConnectingDialog(R.string.modal_wifi_connect_camera_msg);
                connectToCameraWiFiApAsync(true);
            }
            else {
                showConnectingDialog(R.string.modal_wifi_connect_camera_msg);
                connectToCameraAsync(mUPnPDevice);
            }
        }

        @Override
        public void onNo() {
            Log.d(TAG,"---------- RetryToConnectToCameraCallback.onNo()");
            onBackPressed();
        }
    }

    /**
     * Both handlers are empty, so disconnects and update-status responses are ignored during this
     * flow.
     */
    private class ApModeCameraListener implements WirelessCamera.Listener {
        @Override
        public void onDisconnected(Throwable exception) {
        }

        @Override
        public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response response) {
        }
    }

    private class ConnectToWiFiDialogCallback implements ConnectToWiFiDialog.Callback {

        @Override
        public void onInputWiFiConfig(GeneralWiFiAP selectedAp, String wifiPass) {
            // Selection and password are kept for the switch commands and the post-switch network
            // check; the friendly name requires mUPnPDevice to have been set by
            // connectToCameraAsync.
            mSelectedWiFiAP = selectedAp;
            mSelectedWiFiApPassword = wifiPass;
            Log.d(TAG, "---------- Configuring to SSID: " + mSelectedWiFiAP.ssid());
            showSaveCameraDialog(mUPnPDevice.getFriendlyName());
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "---------- Aborted AP mode configuration.");
            // Cancelling releases the app's hold on the camera AP before leaving.
            coreApplication().disconnectCameraAp();
            onBackPressed();
        }
    }

    private class SaveCameraDialogCallback implements SaveCameraDialog.Callback {
        @Override
        public void onInput(DiscoveredCamera camera, String cameraName, String passcode) {
            showConnectingDialog(R.string.camera_update_info_message);
            switchCameraFromApToWifiModeAsync(cameraName, passcode);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "---------- Cancelled name and passcode update");
            // Cancelling the name step returns the user to network selection rather than ending
            // the flow.
            showConnectToWiFiDialog();
        }
    }

    /**
     * Sticky and main-thread: the last posted tag is delivered when registering in onStart. A
     * camera of another type leaves mTargetApModeCamera unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraReceived(EventBusTag tag) {
        Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~ [EventBus] onCameraReceived");
        mTargetCamera = tag.camera;
        if (mTargetCamera.type() == DiscoveredCamera.Type.WIFI_AP) {
            mTargetApModeCamera = (ApModeCamera) mTargetCamera.averCameraObj();
        }
    }

    private CameraApConnectHandle mCameraApConnectHandle;

    /**
     * CoreApplication callback for the API 29+ join. On success it runs the same MAC, saved-IP and
     * P2P search steps as the older path, without the extra 3 s wait. On failure it shows the same
     * retry message and callback as a failed join below API 29.
     */
    private class CameraApConnectHandle implements  CoreApplication.CameraApConnectionCallback{

        @Override
        public void onApConnectAvailable(boolean alwaysSkipReCreateSocket) {

            String macAddr = parseMacAddress(mTargetApModeCameraSSID);

            Log.d(TAG, "---------- macAddr : " + macAddr);

            if(macAddr == null) {
                Log.d(TAG,  "---------- AP mode camera mac address is null");
                mUiHandler.post(() -> { // this is a lambda runnable
                    if (!mIsActivityLive) {
                        return;
                    }
                    dismissConnectionDialog();
                    // leave activity.
                    onBackPressed();
                });
            }

            String ip = ApModeSharedPref.instance(getApplicationContext()).getApModeCameraLastIp(macAddr);

            Log.d(TAG, "---------- ip : " + ip);

            ArrayList<InetAddress> ipAddrs = getCameraIpAddrs(ip);
            connectToCameraP2p(macAddr, ipAddrs, alwaysSkipReCreateSocket);

        }

        @Override
        public void onApConnectUnAvailable() {
            Log.d(TAG,"New api connect fail");
            mUiHandler.post(() -> { // this is a lambda runnable
                if (!mIsActivityLive) {
                    return;
                }
                dismissConnectionDialog();
                //show failed to find a wifi network dialog
                final String message = String.format("%s(%s)... %s!\n%s",
                        getString(R.string.connect_camera_network),
                        mTargetApModeCameraSSID,
                        getString(R.string.error),
                        getString(R.string.please_try_again));
                showRetryDialog(message, mRetryToConnectToCameraWiFiApCallback);
            });
        }
    }
}
