/*
 * Holds app-wide state for a camera app. On creation it publishes itself as a static singleton,
 * starts a CameraManager whose Wi-Fi P2P events it receives, and listens for local broadcasts that
 * update the shared camera settings under a lock. It keeps a OneDrive client that is set after an
 * interactive login and cleared after logout, plus a list of file paths marked for deletion. On
 * Android Q and later it requests networks that bind the whole process to a camera or Wi-Fi access
 * point, remembering the SSID and password of the last successful bind. Callers reach all of this
 * through static accessors or the CoreContext methods.
 */
package com.alnorex.sphere3.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.camera.mgr.WiFiP2pConnector;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.core.app.CoreBaseApplication;
import com.alnorex.sphere3.db.camera.mgr.CameraPasscodeMgr;
import com.alnorex.sphere3.db.camera.mgr.FavCameraMgr;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.model.wifi.WiFiHelper;
import com.alnorex.sphere3.util.CrashLogCatcher;
import com.google.common.net.InetAddresses;
import com.microsoft.identity.client.Logger;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.serenegiant.common.BaseActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements CameraManager.StateListener so the camera manager created in onCreate can report
 * Wi-Fi P2P init and shutdown back to this object.
 */
public class CoreApplication extends CoreBaseApplication implements CoreContext, CameraManager.StateListener {

    public static final String TAG = CoreApplication.class.getSimpleName();
    /**
     * Assigned at the start of onCreate, so getsInstance and getContext return null if called
     * before the application is created.
     */
    public static CoreApplication sInstance;
    public static boolean sOneDriveSignInStatus = false;
    public static boolean sIsAlertDialogOpened = false;

    public static boolean sIsCameraFavOptionSelected = false;
    /**
     * Process-wide and static; stays "localLogin" until setCurrentLibraryDrive replaces it.
     */
    private static String sCurrentLibraryDrive = "localLogin";

    private FavCameraMgr mFavCameraMgr;
    private CameraPasscodeMgr mCameraPasscodeMgr;
    private CameraManager mCameraManager;
    private DiscoveredCamera mCurrentlyConnectedCameraObject;
    /**
     * Duplicates are allowed. Adding "a" twice and then removing it once leaves one "a", because
     * ArrayList.remove drops only the first match.
     */
    private ArrayList<String> mFilePathToBeDeleted = new ArrayList<>();
    /**
     * The current instance of the OneDriveClient.
     */
    private final AtomicReference<IOneDriveClient> mClient = new AtomicReference<>();
    /**
     * Becomes true when the service connection delivers its binder and false again when the
     * service disconnects.
     */
    private boolean mBound;
    private CoreService mCoreService;
    /**
     * StringBuffer is synchronized, so logger callbacks arriving on any thread can append to it
     * safely.
     */
    private StringBuffer mLogs;
    public static CoreApplication getsInstance() {
        return sInstance;
    }
    public static Context getContext() {
        return sInstance;
    }
    public static String getsCurrentLibraryDrive() {
        return sCurrentLibraryDrive;
    }
    public static void setCurrentLibraryDrive(String currentLibraryDrive) {
        CoreApplication.sCurrentLibraryDrive = currentLibraryDrive;
    }

    public static void setOneDriveSignInStatus(boolean signInStatus) {
        CoreApplication.sOneDriveSignInStatus = signInStatus;
    }

    public static boolean isCameraFavOptionSelected() {
        return sIsCameraFavOptionSelected;
    }

    public static void setCameraFavOptionSelected(boolean cameraFavOptionSelected) {
        CoreApplication.sIsCameraFavOptionSelected = cameraFavOptionSelected;
    }

    private CameraSettingsInfo mSettingsInfo;
    /**
     * Every read and write of mSettingsInfo in this class, including the update receiver,
     * synchronizes on this object.
     */
    private Object mSettingsInfoLock;

    @Override
    public void onCreate()
    {
        // Set before super.onCreate so the singleton is already available while the base class
        // initializes.
        sInstance = this;

        super.onCreate();

        // Must exist before mUpdateReceiver is registered below, because that receiver
        // synchronizes on it.
        mSettingsInfoLock = new Object();

        Log.e("xxxxxxxxxxx", "CoreApplication#onCreate: Thread id: " + Looper.getMainLooper().getThread().getId());

        CrashLogCatcher.init(this);

        mCameraManager = new CameraManager(getApplicationContext());
        // Passes this application, which implements CameraManager.StateListener, into the
        // manager's init.
        mCameraManager.init(this);

        /**
         * Receives the Bitmap of a captured screenshot via local broadcast.
         * */
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("com.screenshot.Bitmap"));
        // Broadcasts with this action overwrite brightness, contrast and exposure in the current
        // settings object.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter("com.alnorex.sphere3.ACTION_UPDATE"));

        mLogs = new StringBuffer();
        // A permit-all policy turns off StrictMode detection for the calling thread, which here is
        // the main thread.
        StrictMode.ThreadPolicy policy = new
            StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Logger logger = Logger.getInstance();
        // Every message from the MSAL Logger is appended to mLogs on its own line, regardless of
        // level or the PII flag.
        logger.setExternalLogger((tag, logLevel, message, containsPII) -> mLogs.append(message).append('\n'));

        // The Wi-Fi connect and disconnect methods below rely on this manager, so they need
        // onCreate to have run first.
        connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The camera manager is shut down only here, and Android calls onTerminate only in
        // emulated processes.
        mCameraManager.shutdown();
    }

    /**
     * Creates each manager lazily, so repeated calls are no-ops. favCameraMgr() and
     * cameraPasscodeMgr() return null, and the passcode helpers cannot work, until this has run
     * once.
     */
    public void startPreLoad() {
        if (mFavCameraMgr == null) {
            mFavCameraMgr = new FavCameraMgr(getApplicationContext());
        }

        if (mCameraPasscodeMgr == null) {
            mCameraPasscodeMgr = new CameraPasscodeMgr(getApplicationContext());
        }

        // onCreate normally builds the camera manager already, so this only recreates it when it
        // is null.
        if(mCameraManager == null) {
            mCameraManager = new CameraManager(getApplicationContext());
            mCameraManager.init(this);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast assumes the binder comes from CoreService running in the same process.
            CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
            // Stores the service before setting mBound and firing the init callback, so
            // coreService() is non-null by the time the callback runs.
            mCoreService = binder.service();
            mBound = true;
            Log.e("xxxxxxxxxxx", "ServiceConnection#onServiceConnected: Thread id: " + Looper.myLooper().getThread().getId());
            mInitCallback.onComplete();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            mBound = false;
        }
    };
    @Override public Context context()
    {
        return this;
    }

    @Override public Context applicationContext()
    {
        return getApplicationContext();
    }

    @Override public CoreService coreService()
    {
        // Returns null until the service connection has delivered a binder.
        return mCoreService;
    }

    public interface InitCallback
    {
        void onComplete();
    }

    @Override public CoreApplication coreApplication()
    {
        return this;
    }

    private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override public void uncaughtException(Thread thread, Throwable throwable)
        {
            Log.e(getClass().getName(), "Sphere3 Application crashed: " + throwable.getMessage());
            throwable.printStackTrace();
        }
    };

    private InitCallback mInitCallback;

    /**
     * Reads a Bitmap extra from a screenshot broadcast and only logs its description.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bitmap bitmap = intent.getParcelableExtra("Bitmap");
            Log.d("alex_sample", bitmap.toString());
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            // If no settings object has been set yet, the update is dropped instead of being
            // queued.
            synchronized (mSettingsInfoLock) {
                if (mSettingsInfo == null) {
                    return;
                }
                try {
                    // A missing extra falls back to 0. A broadcast carrying only
                    // brightness_value=5 therefore sets brightness to 5 and also resets contrast
                    // and exposure to 0.
                    mSettingsInfo.brightness = intent.getIntExtra("brightness_value", 0);
                    mSettingsInfo.contrast = intent.getIntExtra("contrast_value", 0);
                    mSettingsInfo.exposureValue = intent.getIntExtra("exposure_value", 0);
                } catch (Exception e) {}
            }
        }
    };

    public FavCameraMgr favCameraMgr()
    {
        return mFavCameraMgr;
    }

    public CameraPasscodeMgr cameraPasscodeMgr()
    {
        return mCameraPasscodeMgr;
    }

    public CameraManager cameraManager()
    {
        return mCameraManager;
    }

    public DiscoveredCamera getCameraObject() {
        return mCurrentlyConnectedCameraObject;
    }

    public void setCameraObject(DiscoveredCamera cameraObject) {
        mCurrentlyConnectedCameraObject = cameraObject;
    }

    /**
     * Returns the shared object itself, so the update receiver may still change its fields after
     * this call returns.
     */
    public CameraSettingsInfo getCameraSettingsInfo() {
        synchronized (mSettingsInfoLock) {
            return mSettingsInfo;
        }
    }

    public void setCameraSettingsInfo(CameraSettingsInfo cameraSettingsInfo) {
        synchronized (mSettingsInfoLock) {
            mSettingsInfo = cameraSettingsInfo;
        }
    }

    /**
     * Looks up the passcode by the device MAC address and needs startPreLoad to have created the
     * passcode manager.
     */
    public String getCameraPasscode(String deviceMac) {
        return cameraPasscodeMgr().query(deviceMac);
    }

    public void setCameraPasscode(String deviceMac, String passcode, String deviceModel) {
        cameraPasscodeMgr().setPasscode(deviceMac, passcode, deviceModel);
    }

    /**
     * Gets the instance of the OneDriveClient.
     *
     * @return The instance of the OneDriveClient.
     */
    public synchronized IOneDriveClient getOneDriveClient() {
        // Throws until a login callback has stored a client, and again after a successful sign-out
        // has cleared it.
        if (mClient.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return mClient.get();
    }

    /**
     * Pass deleted=true to unmark a path (only its first occurrence is removed). Pass false to
     * mark it, which appends even if the path is already listed.
     */
    public void updateFilePathToDelete(String filepath, boolean deleted) {
        if(deleted) {
            mFilePathToBeDeleted.remove(filepath);
            Log.d(TAG, "deleted files: "+filepath);
        } else {
            mFilePathToBeDeleted.add(filepath);
            Log.d(TAG, "added files: "+filepath);
        }
    }

    public void deleteFilePath(){
        if (mFilePathToBeDeleted != null){
            mFilePathToBeDeleted.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes affect the pending
     * deletions.
     */
    public ArrayList<String> getFilepathForDeletion() {
        return mFilePathToBeDeleted;
    }

    /**
     * Builds a new config on each call, with the client id from a string resource, four OneDrive
     * scopes, and debug-level SDK logging.
     */
    public IClientConfig createConfig() {
        IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return getString(R.string.microsoft_client_Id);
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readonly", "onedrive.readwrite", "onedrive.appfolder", "offline_access"};
            }
        });

        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * Runs the interactive login through the activity. On success it stores the client before
     * telling the caller success(null). On failure it only passes the error on and leaves any
     * earlier client in place. The lock covers only starting the login, not the later callbacks.
     */
    public synchronized void createOneDriveClient(Activity activity, ICallback<Void> serviceCreated) {
            OneDriveCallback c = new OneDriveCallback<IOneDriveClient>(activity) {
                @Override
                public void success(final IOneDriveClient result) {
                    Log.d(TAG, "createOneDriveClient success: ");
                    mClient.set(result);
                    serviceCreated.success(null);
                }

                @Override
                public void failure(final ClientException error) {
                    Log.d(TAG, "createOneDriveClient failure: ");
                    serviceCreated.failure(error);
                }
            };

            new OneDriveClient
                    .Builder()
                    .fromConfig(CoreApplication.getsInstance().createConfig())
                    .loginAndBuildClient(activity, c);
    }

    /**
     * Does the same as createOneDriveClient for a BaseActivity host, but without logging.
     */
    public synchronized void createOneDriveClientBaseActivity(BaseActivity activity, ICallback<Void> serviceCreated) {
        OneDriveCallback c = new OneDriveCallback<IOneDriveClient>(activity) {
            @Override
            public void success(final IOneDriveClient result) {
                mClient.set(result);
                serviceCreated.success(null);
            }

            @Override
            public void failure(final ClientException error) {
                serviceCreated.failure(error);
            }
        };

        new OneDriveClient
                .Builder()
                .fromConfig(CoreApplication.getsInstance().createConfig())
                .loginAndBuildClient(activity, c);
    }

    /**
     * Does nothing when no client exists. The client is cleared only when logout succeeds, so
     * after a failed logout getOneDriveClient still returns the old client.
     */
    public void signOutOneDrive() {
        if(mClient.get() == null) {
            return;
        }

        mClient.get().getAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(Void result) {
                mClient.set(null);
                Log.d("MicrosoftConnect", "LoggedOut from Microsoft");
            }

            @Override
            public void failure(ClientException ex) {
                Log.d(TAG, "LoggedOut Error from Microsoft");
            }
        });
    }

    @Override
    public void onWiFiP2pConnectorInitDone(boolean result) {
        Log.e(TAG, "WifiP2pGroup: " + result);
        // Only when P2P is connected does it log the group owner's address and add a fixed literal
        // address to the manager's camera search list.
        if (mCameraManager.isP2pConnected()) {
            WifiP2pGroup group = mCameraManager.getConnectedP2pGroup();
            Log.e(TAG, "WifiP2pGroup: " + group.getOwner().deviceAddress );
            InetAddress address = InetAddresses.forString("192.168.49.1");
            mCameraManager.addIpToSearchList(address);
        }
    }

    @Override
    public void onWiFiP2pConnectorShutDown(WiFiP2pConnector.ShutDownCode shutDownCode) {
        Log.e(TAG, "WifiP2p shutdown: " + shutDownCode.name());
    }

    private ConnectivityManager connectManager;
    /**
     * The one outstanding camera AP request. It is replaced on each connect attempt and nulled on
     * failure or disconnect.
     */
    ConnectivityManager.NetworkCallback cameraApConnectCb;
    /**
     * Receives camera AP results. It is set and cleared only through the register and unregister
     * methods below.
     */
    private CameraApConnectionCallback apConnectCallback;

    /**
     * Does nothing below Android Q. Success binds the process to the camera network, records the
     * SSID and password, and reports isFirstTime to the registered listener. Failure reports to
     * the listener and clears both the request and the stored credentials.
     */
    public void tryConnectSelectCameraAp(String ssid, String password, boolean isFirstTime) {
        Log.d(TAG, "tryConnectSelectCameraAp");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Releases the previous request first, so only one camera AP request is active at a
            // time.
            if (cameraApConnectCb != null) {
                connectManager.unregisterNetworkCallback(cameraApConnectCb);
            }
            cameraApConnectCb = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.d(TAG, "Camera ap :"+ssid+" connect success");
                    // Binding the process routes all of the app's sockets over the camera network
                    // until disconnectCameraAp unbinds it.
                    connectManager.bindProcessToNetwork(network);
                    storeCurWifiInfo(ssid, password);
                    apConnectCallback.onApConnectAvailable(isFirstTime);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.d(TAG, "Camera ap :" + ssid+" connect fail");
                    apConnectCallback.onApConnectUnAvailable();
                    cameraApConnectCb = null;
                    storeCurWifiInfo("", "");
                }
            };

            // Requests the camera AP through WiFiHelper, always using the secured variant with the
            // password.
            WiFiHelper.networkSprcifierToConnectSecureWiFi(connectManager, ssid, password, cameraApConnectCb);
        }
    }

    /**
     * Unbinds the process before releasing the request. Stored credentials are cleared only if a
     * request was active.
     */
    public void disconnectCameraAp() {
        Log.d(TAG, "ap to wifi config done, disconnect camera ap");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            connectManager.bindProcessToNetwork(null);
            if (cameraApConnectCb != null) {
                connectManager.unregisterNetworkCallback(cameraApConnectCb);
                cameraApConnectCb = null;
                storeCurWifiInfo("", "");
            }

        }
    }

    ConnectivityManager.NetworkCallback wifiApConnectCb;
    /**
     * Unlike disconnectCameraAp, this clears the stored credentials even when no Wi-Fi request is
     * active.
     */
    public void disconnectWifiAp() {
        Log.d(TAG, "exit app do disconnect Wifi ap");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            connectManager.bindProcessToNetwork(null);
            if (wifiApConnectCb != null) {
                connectManager.unregisterNetworkCallback(wifiApConnectCb);
                wifiApConnectCb = null;
            }
            storeCurWifiInfo("", "");
        }
    }

    /**
     * isSecureWiFi selects which helper is used: the secured one with the password, or the open
     * one without it.
     */
    public void tryConnectSelectWifiAp(String ssid, String password,boolean isSecureWiFi)  {
        Log.d(TAG, "try Connect Select WiFi Ap");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (wifiApConnectCb != null) {
                connectManager.unregisterNetworkCallback(wifiApConnectCb);
            }
            wifiApConnectCb = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.d(TAG, "wifi ap : "+ssid+", connect success");
                    connectManager.bindProcessToNetwork(network);
                    storeCurWifiInfo(ssid, password);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.d(TAG, "wifi ap : " +ssid+",connect fail");
                    // On failure the callback unregisters itself, which makes room for a fresh
                    // request on the next attempt.
                    connectManager.unregisterNetworkCallback(wifiApConnectCb);
                    wifiApConnectCb = null;
                    storeCurWifiInfo("", "");
                }
            };

            if (isSecureWiFi)
                WiFiHelper.networkSprcifierToConnectSecureWiFi(connectManager, ssid, password, wifiApConnectCb);
            else
                WiFiHelper.networkSprcifierToConnectOpenWiFi(connectManager, ssid, wifiApConnectCb);
        }
    }

    private String currentBindWifiNetwork;
    private String curBindWifiPwd;

    /**
     * The stored values are null before any bind, the SSID and password after a successful bind,
     * and empty strings after a failure or disconnect.
     */
    private void storeCurWifiInfo(String ssid, String pwd){
        currentBindWifiNetwork = ssid;
        curBindWifiPwd = pwd;
    }

    public String getCurrenBindWifiSSID() {
        return currentBindWifiNetwork;
    }

    public String getCurrenBindWifiPwd() {
        return curBindWifiPwd;
    }

    /**
     * Only one listener is held at a time, so a new registration replaces the previous one.
     */
    public void registerCameraApConnectCallback(CameraApConnectionCallback apConnectCallback) {
        this.apConnectCallback = apConnectCallback;
    }

    public void unRegisterCameraApConnectCallback() {
        this.apConnectCallback = null;
    }

    /**
     * Implemented by screens that wait for the result of tryConnectSelectCameraAp.
     */
    public interface CameraApConnectionCallback {
        void onApConnectAvailable(boolean isFirstTime);
        void onApConnectUnAvailable();
    }
}
