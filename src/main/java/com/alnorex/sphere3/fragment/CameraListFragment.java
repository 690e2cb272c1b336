/*
 * Shows the cameras that the shared CameraManager finds in a two-column grid and drives connecting
 * to the one the user taps. The lifecycle methods register this fragment as state, scan and P2P
 * listener and start or stop scans, and every list change ends in updateCameraList. That method
 * refills the single mCameraDetectedList the adapter was built over, then refreshes the count
 * text, the adapter and the empty view. A tapped USB camera answers through the USB connection
 * listener, a Wi-Fi camera is connected on a worker thread with retries and a passcode dialog, and
 * an AP-mode camera is handed to another activity through a sticky EventBus post. Worker threads
 * reach the dialogs and navigation only through mUiHandler.
 */
package com.alnorex.sphere3.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.ApModeActivity;
import com.alnorex.sphere3.activity.CameraScreenActivity;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.adapter.CameraListAdapter;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.camera.mgr.UsbCameraScanner;
import com.alnorex.sphere3.camera.mgr.WiFiP2pConnector;
import com.alnorex.sphere3.camera.model.AVerUsbCamera;
import com.alnorex.sphere3.camera.model.AVerWiFiCamera;
import com.alnorex.sphere3.camera.model.ApModeCamera;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.fragment.CoreBaseFragment;
import com.alnorex.sphere3.db.camera.info.FavCameraInfo;
import com.alnorex.sphere3.dialog.ConnectionDialog;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.misc.EnterPasscodeNextStep;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.wifi.WiFiHelper;
import com.alnorex.sphere3.mvx.CameraListPageMVX;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraListPresenter;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.util.Permissions;
import com.alnorex.sphere3.util.ShowDeleteFileAlertDialog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.common.net.InetAddresses;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;
import com.serenegiant.usb.USBMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements five listener interfaces so the camera manager can call straight back into it; the
 * same instance is passed when registering and unregistering, so the onStart registrations pair
 * with the onStop removals, and the USB listener added in sendCommand pairs with the disconnect
 * and cancel callbacks.
 */
public class CameraListFragment
    extends CoreBaseFragment
    implements CameraListPageMVX.View, CameraManager.StateListener, CameraManager.ScanListener, UsbCameraScanner.ConnectionListener, WiFiP2pConnector.ConnectionListener {

    public static final String TAG = CameraListFragment.class.getSimpleName();

    /**
     * Ten seconds in milliseconds; initWifiApmodeDiscovery closes the discovery progress dialog
     * after this long if it is still showing.
     */
    private static final int DISCOVERY_TIME_OUT = 10000;
    /**
     * Request code for the whole permission batch asked in
     * requestLocationForWifiDiscoveryPermission, which holds more than coarse location;
     * onRequestPermissionsResult acts only on this code.
     */
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 100;
    /**
     * Request code passed when the system location-settings resolution dialog is started.
     */
    private static final int REQUEST_CHECK_SETTINGS = 101;

    // Data
    private ArrayList<DiscoveredCamera> mCameraDetectedList = new ArrayList<>();
    /**
     * Obtained once from the application in onCreate; it is the source of every camera list, scan
     * and P2P action on this page.
     */
    private CameraManager mCameraManager;
    /**
     * Every scan type except USB, set in onCreate; onStop stops exactly this set, so a USB scan is
     * not stopped when the fragment stops.
     */
    private EnumSet<CameraManager.ScanIdx> mScanIdxes;

    /**
     * Set by sendCommand when a USB camera is tapped; connectToUsbResult opens the info dialog
     * when it is true and the preview when it is false.
     */
    private boolean statusReqInfo;
    /**
     * Built in onActivityCreated; shown by the refresh button and closed by a list update, by the
     * discovery timeout, or on several drive sign-in paths.
     */
    private ProgressDialog mDiscoveryCameraProgressDialog;
    /**
     * Progress dialog for joining a Wi-Fi P2P group; closed on connect failure, disconnect,
     * onPause or the next list update.
     */
    private ProgressDialog mP2pConnectDialog;
    /**
     * Read from the current Wi-Fi in onActivityCreated and only logged here.
     */
    private String mBssid;
    /**
     * True from a USB camera tap in sendCommand until connectToUsbResult finishes, whether it
     * matched a camera or not.
     */
    private boolean isConnectingUSB = false;
    /**
     * Limits OneDrive sign-in to one automatic retry: set on the first failure, cleared on
     * success.
     */
    private boolean mOneDriveSignInRetried = false;

    /**
     * Number of favorites that were not found by the scan and are listed as offline placeholders;
     * updateCameraCount subtracts it from the list size.
     */
    private int mNumOfOfflineCameras;

    /**
     * One dialog reused for the connecting, success and failure states through its changeTo
     * methods.
     */
    private ConnectionDialog mConnectionDialog;

    // Presenter
    private CameraListPresenter mCameraListPresenter;

    // View
    private TextView mCameraFilterTitleTxt;
    private TextView mCameraDetectionTxt;
    private RecyclerView mCameraRecyclerView;
    private CameraListAdapter mCameraListAdapter;
    private ImageView mRefreshBtn;
    private ImageView mAddCameraBtn;
    private ImageView mFavoriteCamerasBtn;
    private Button mFilterBtn;
    private PopupWindow mPopupWindow;
    /**
     * Made visible only when the list is empty after a refresh.
     */
    private LinearLayout mNoCamerasView;

    /**
     * Bound to the main looper; worker threads post dialog and navigation work through it.
     */
    private Handler mUiHandler;

    /**
     * Handed to the adapter; receives taps and connect requests for camera items.
     */
    private CameraListCallback mCameraListCallback;
    /**
     * Handed to CameraInfoFragment so a rename there updates the matching list entry.
     */
    private CameraInfoFragmentCallback mCameraInfoFragmentCallback;
    private InternalOnClickListener mInternalOnClickListener;

    /**
     * Handed to the passcode dialog; decides what happens once a passcode is entered or the dialog
     * is cancelled.
     */
    private EnterPasscodeDialogCallback mEnterPasscodeDialogCallback;

    /**
     * Sticky EventBus payload carrying a camera to add by hand; addCameraManually receives it
     * while the fragment is registered between onResume and onPause.
     */
    public static class EventBusTag {
        public DiscoveredCamera camera;
    }

    /**
     * Replaces the list with a new empty one and resets the offline count to zero.
     */
    public void setData(Context context, String appVersion) {
        mCameraDetectedList = new ArrayList<>();
        mNumOfOfflineCameras = 0;
    }

    // Fragment life cycle begin
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        android.util.Log.e("xxxxxxxxxxx", "onCreate: Thread id: " + Looper.getMainLooper().getThread().getId());

        // All scan types except USB
        mScanIdxes = EnumSet.allOf(CameraManager.ScanIdx.class);
        // Removing USB gives the set that onStop stops, so scanning for USB cameras is left
        // running across onStop.
        mScanIdxes.remove(CameraManager.ScanIdx.USB);

        mCameraManager = coreApplication().cameraManager();

        if(mCameraManager != null) {
            // Registered here and again in onStart, because onStop unregisters and a fragment can
            // be started several times.
            mCameraManager.registerStateListener(this);
        } else {
            Log.d(TAG, "mCameraManager == null");
        }

        Log.d(TAG, "Current wifi = " + WiFiHelper.getWiFiQuotedSSID(getContext()));

        // Worker threads post to this handler to touch dialogs and views on the main thread.
        mUiHandler = new Handler(Looper.getMainLooper());

        mInternalOnClickListener = new InternalOnClickListener();
        mCameraListCallback = new CameraListCallback();
        mEnterPasscodeDialogCallback = new EnterPasscodeDialogCallback();
        mCameraInfoFragmentCallback = new CameraInfoFragmentCallback();

        // Both dialogs are built with getActivity(), so onCreate relies on the fragment already
        // being attached to its host.
        createConnectionDialog();
        createP2pConnectDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.page_camera_list, container, false);

        // The presenter gets this fragment as its view, which is how folderCreatedForOneDrive is
        // reached.
        mCameraListPresenter = new CameraListPresenter(getActivity(), this);

        // initViews builds the adapter over mCameraDetectedList; it must run before any
        // updateCameraList, whose first call comes from onResume.
        initViews(v);

        // Any stored filter other than the all-cameras value shows the classroom title, while null
        // shows all cameras; updateCameraList filters by BSSID only for the exact classroom value.
        if(CameraSettingSharedPref.instance().getCameraFilter() != null && !CameraSettingSharedPref.instance().getCameraFilter().equals("cameraFilterAllCameras")){
            setCameraFilterTitle(getString(R.string.in_my_classroom));
        }else{
            setCameraFilterTitle(this.getString(R.string.all_cameras));
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Stored and logged; the classroom filter itself is done by the camera manager.
        mBssid = WiFiHelper.getWiFiBSSID(getContext());
        Log.d(TAG, "BSSID = " + mBssid);
        Log.d(TAG, "Wifi SSID = " + WiFiHelper.getWiFiQuotedSSID(getContext()));
        if(getActivity() != null) {
            // Clears the host's page title; the host activity must supply this view and the back
            // button below.
            TextView title = getActivity().findViewById(R.id.txt_fragment_name);
            title.setText("");
        }
        Button back=getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.GONE);

        // Made here, before getDefaultDriveSignIn runs, because several sign-in paths dismiss it
        // and it must already exist.
        mDiscoveryCameraProgressDialog = new ProgressDialog(getActivity());
        mDiscoveryCameraProgressDialog.setMessage(getActivity().getString(R.string.dicovering_document_cameras));
        mDiscoveryCameraProgressDialog.setCancelable(false);

        // Sign-in runs after the views exist, since it tests the add-camera button's visibility.
        getDefaultDriveSignIn();
    }

    @Override
    public void onStart() {
        super.onStart();
        android.util.Log.e(TAG, "################################# onStart");

        // Runs before scanning starts; with missing permissions it sends a request, and discovery
        // then starts again from onRequestPermissionsResult.
        checkLocationPermission();

        // Start scan camera
        mCameraManager.registerStateListener(this);
        // Gives the manager the host activity for USB camera handling; onDestroy clears it.
        mCameraManager.setActivityForUsbCamera(getActivity());
        // Results come back through onCameraListUpdated, since this fragment is passed as the scan
        // listener.
        boolean retValue = mCameraManager.startScan(this);
        android.util.Log.e(TAG, "mCameraManager.startScan(this): " + retValue);
    }
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.e(TAG, "################################# onResume");
        // EventBus throws when an object is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering delivers any pending sticky EventBusTag to addCameraManually right away.
            EventBus.getDefault().register(this);
        }

        // Favorite mode is kept in CoreApplication, so the button's selected state is restored
        // from it before updateCameraList, which branches on that state.
        if (CoreApplication.isCameraFavOptionSelected()) {
            mFavoriteCamerasBtn.setBackground(getActivity().getDrawable(R.drawable.ic_purple_cam_fav));
            mFavoriteCamerasBtn.setSelected(true);
        } else {
            mFavoriteCamerasBtn.setBackground(getActivity().getDrawable(R.drawable.ic_pupple_star));
            mFavoriteCamerasBtn.setSelected(false);
        }
        // Rebuilds the list from the manager each time the page returns to the front.
        updateCameraList(true);

        //callback for deleting file after update file success
        ArrayList<String> filePathList = CoreApplication.getsInstance().getFilepathForDeletion();

        // Files queued for deletion after an upload: when any exist a dialog asks about deleting
        // them and a global flag records that it is open.
        if (filePathList != null && filePathList.size() > 0) {
            CoreApplication.sIsAlertDialogOpened = true;
            ShowDeleteFileAlertDialog.showAlertToDeleteUploadedFiles(getActivity(), filePathList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.e(TAG, "################################# onPause");
        // Pairs with the registration in onResume, so manual-add events are handled only while the
        // page is in front.
        EventBus.getDefault().unregister(this);

        // A pending P2P connect dialog is closed so it does not remain over another screen.
        if(mP2pConnectDialog != null) {
            mP2pConnectDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        android.util.Log.e(TAG, "################################# onStop");

        // Leaves the USB scan running; see mScanIdxes.
        mCameraManager.stopScan(mScanIdxes);// stop all scans except USB
        // The state, scan and P2P listeners are removed here; the USB connection listener is
        // removed only by its own disconnect or cancel callback.
        mCameraManager.unregisterStateListener(this);
        mCameraManager.unregisterScanListener(this);
        mCameraManager.unregisterWiFiP2pConnectionListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Releases the activity handed to the manager in onStart.
        if(mCameraManager != null) {
            mCameraManager.clearActivityForUsbCamera();
        }
        // Closes the connection dialog only if the fragment is still added and the dialog is
        // showing.
        dismissConnectionDialog();
    }
    // Fragment life cycle end

    // Init methods begin

    private void bindViews(final View v) {
        // Each button shares mInternalOnClickListener, which switches on view id; onCreate builds
        // that listener before onCreateView runs, so it is never null here.
        mCameraFilterTitleTxt = (TextView) v.findViewById(R.id.txt_cam_filter_title);
        mCameraDetectionTxt = (TextView) v.findViewById(R.id.txt_cam_detection);

        mRefreshBtn = (ImageView) v.findViewById(R.id.btn_refresh);
        mRefreshBtn.setOnClickListener(mInternalOnClickListener);

        mAddCameraBtn = (ImageView) v.findViewById(R.id.btn_add_camera);
        mAddCameraBtn.setOnClickListener(mInternalOnClickListener);

        mFavoriteCamerasBtn = (ImageView) v.findViewById(R.id.btn_favorite_cameras);
        mFavoriteCamerasBtn.setOnClickListener(mInternalOnClickListener);

        mFilterBtn = (Button) v.findViewById(R.id.btn_filter);
        mFilterBtn.setOnClickListener(mInternalOnClickListener);
        mNoCamerasView = (LinearLayout) v.findViewById(R.id.layout_no_cam_detected);

        mCameraRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_cameras);
    }

    private void initViews(View v) {
        bindViews(v);
        TextView noCamDescTxt = (TextView) v.findViewById(R.id.txt_no_cam_detected_desc);
        // The string resource is parsed as HTML before display.
        noCamDescTxt.setText(Html.fromHtml(getString(R.string.no_cam_detected_desc)));

        // Two columns of camera items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mCameraRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter keeps this list object; later refreshes change it in place and call
        // notifyDataSetChanged, so the object must not be replaced after this point.
        mCameraListAdapter = new CameraListAdapter(this, mCameraDetectedList,  mCameraListCallback);
        mCameraRecyclerView.setAdapter(mCameraListAdapter);
        // Hides the host's select and search buttons, which this page does not use.
        if(getActivity() !=null) {
            View selectBtn = getActivity().findViewById(R.id.btn_select);
            selectBtn.setVisibility(View.GONE);
            View searchBtn = getActivity().findViewById(R.id.btn_search);
            searchBtn.setVisibility(View.GONE);
        }
    }
    // Init methods end

    private void setCameraFilterTitle(String name) {
        mCameraFilterTitleTxt.setText(name);
    }

    // For gsuite and onedrive
    private void getDefaultDriveSignIn() {
        // The add-camera button's visibility is the test that this page is showing; otherwise no
        // sign-in is attempted.
        if (mAddCameraBtn.getVisibility() == View.VISIBLE) {  //camera fragment is displayed
            Log.d(TAG,"getDefaultDriveSignIn: camera fragment is visible");
            String storageType = SignInSharedPref.instance(getActivity()).getDefaultDrive();

            // Stops if the fragment has been detached by now.
            if (!isAdded())
                return;

            // No stored choice counts as local storage, which matches neither case below, so
            // nothing happens.
            if (storageType == null){
                storageType = "localLogin";
            }

            switch (storageType){
                case "gmailLogin":
                    // Without network the discovery dialog is closed and a no-internet alert shown
                    // instead of signing in.
                    if(!NetworkHelper.isNetworkAvailable(getActivity())){
                        mDiscoveryCameraProgressDialog.dismiss();
                        NetworkAlert.showNoInternetAlert(getActivity());
                    }else {
                        // With a stored Google account that is marked signed in, the account is
                        // re-checked by email; otherwise the host, which must be a
                        // DashboardActivity, offers Gmail sign-up.
                        if(SignInSharedPref.instance(getActivity()).getGDriveLibrarySignedIn() != null && SignInSharedPref.instance(getActivity()).isGDriveSignedIn()){
                            mDiscoveryCameraProgressDialog.dismiss();
                            new GsuiteLogin(Objects.requireNonNull(getActivity()).getApplicationContext()).checkSignedIn(SignInSharedPref.instance(getActivity()).getGDriveLibrarySignedIn().getEmail());
                        }else {
                            ((DashboardActivity) Objects.requireNonNull(getActivity())).showSignUpWithGmailOption("CameraListFragment");
                        }
                    }
                    break;
                case "microsoftLogin":
                    if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                        mDiscoveryCameraProgressDialog.dismiss();
                        NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        // With network, OneDrive sign-in either reuses an existing client or
                        // creates one.
                        getOneDriveSignIn();
                    }
                    break;
            }
        }
    }

    private void getOneDriveSignIn() {

        // Shared by the first attempt and the single retry; its outcome updates the global sign-in
        // status and the retry flag.
        final OneDriveCallback<Void> oneDriveCallback = new OneDriveCallback<Void>(getActivity()) {
            @Override
            public void success(final Void result) {
                // Success stores false and failure stores true in this global status.
                CoreApplication.setOneDriveSignInStatus(false);
                mOneDriveSignInRetried = false;
                Log.d(TAG,"OneDriveSignIn success: ");
                mDiscoveryCameraProgressDialog.dismiss();
                // Saving credentials and creating the folder run on a new thread; the folder id
                // comes back through folderCreatedForOneDrive.
                new Thread(() -> {
                    if(getActivity() != null) {
                        // Credentials hold only the authenticator's client id and the login type.
                        SignInSharedPref.instance(getActivity()).setOneDriveLibrarySignedIn(new UserCredentials(null, ((MSAAuthenticator) CoreApplication.getsInstance().getOneDriveClient().getAuthenticator()).getClientId(), null, "oneDriveLogin", null));
                        mCameraListPresenter.createAverFolderInOneDrive();
                    }
                }).start();
            }

            @Override
            public void failure(final ClientException error) {
                CoreApplication.setOneDriveSignInStatus(true);
                // A failure starts one new sign-in attempt; a further failure stops there.
                if (!mOneDriveSignInRetried) {
                    mOneDriveSignInRetried = true;
                    // The retry builds a new callback object, but mOneDriveSignInRetried is a
                    // field, so a second failure sees it set and does not retry again.
                    getOneDriveSignIn(); // reattempt the sign in
                }
                Log.d(TAG,"OneDriveSignIn failure: "+error);
                // The base OneDriveCallback handles the error after the retry has been started.
                super.failure(error);
                mDiscoveryCameraProgressDialog.dismiss();
            }
        };

        // The catch is the path that makes a client: when getOneDriveClient throws
        // UnsupportedOperationException, a new client is created with the callback above.
        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) { //Already signed in
                mDiscoveryCameraProgressDialog.dismiss();
                // With an existing client the folder is created at once, without the callback.
                mCameraListPresenter.createAverFolderInOneDrive();
            }
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(getActivity(), oneDriveCallback);
        }
    }

    private void showAddCameraView() {
        // The dialog gets the current list and cannot be cancelled by back or outside touch.
        AddCameraDialog addCameraDialog = new AddCameraDialog();
        addCameraDialog.setData(mCameraDetectedList);
        addCameraDialog.setCancelable(false);
        addCameraDialog.show(getFragmentManager(), AddCameraDialog.class.getSimpleName());
    }

    private void createP2pConnectDialog() {
        // Message is set only when a P2P connection starts; not cancelable, so only code closes
        // it.
        mP2pConnectDialog = new ProgressDialog(getActivity());
        mP2pConnectDialog.setCancelable(false);
    }

    private void createConnectionDialog() {
        mConnectionDialog = new ConnectionDialog(getActivity());
        mConnectionDialog.setCancelable(false);
    }

    /**
     * Without network only an alert is shown and discovery is skipped. On API 23 and up discovery
     * runs now only when every permission is already held; otherwise it waits for
     * onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            NetworkAlert.showNoInternetAlert(getActivity());
        } else {
            if(Build.VERSION.SDK_INT >= 23) {
                if(requestLocationForWifiDiscoveryPermission()) {
                    doDocumentCameraDiscovery();
                }
            } else {
                doDocumentCameraDiscovery();
            }
        }
    }

    /**
     * Offline placeholders are left out of the count: 5 entries with 2 offline show 3. If the list
     * is shorter than the stored offline count, the full size is shown rather than a negative
     * number.
     */
    private void updateCameraCount() {
        if (getActivity() == null)
            return;

        int camCount = 0;
        if (mCameraDetectedList.size() >= mNumOfOfflineCameras) {
            camCount = mCameraDetectedList.size() - mNumOfOfflineCameras;
        } else {
            camCount = mCameraDetectedList.size();
        }

        int finalCamCount = camCount;
        // 0 and 1 use the singular string, larger counts the plural; the text is set on the UI
        // thread so any thread may call this.
        if(camCount <= 1) {
            getActivity().runOnUiThread(() -> mCameraDetectionTxt.setText(String.format(getActivity().getString(R.string.cam_detected_1), String.valueOf(finalCamCount))));
        } else {
            getActivity().runOnUiThread(() -> mCameraDetectionTxt.setText(String.format(getActivity().getString(R.string.cam_detected), String.valueOf(finalCamCount))));
        }
    }

    // Event handlers begin
    public void doDocumentCameraDiscovery() {
        // This only arms the discovery dialog timeout; scanning itself is started by startScan in
        // onStart and by the refresh button.
        initWifiApmodeDiscovery();
    }
    @Override
    public void folderCreatedForOneDrive(String folderId) {
        // A null id is ignored; otherwise the id is saved in the sign-in preferences.
        if (folderId != null) {
            if (getActivity() != null) {
                SignInSharedPref.instance(getActivity()).saveFolderId(folderId);
            }
        }
    }
    // Event handlers end

    private void initWifiApmodeDiscovery() {
        // A new Timer per call; its task runs on the timer's own thread after 10 s and closes the
        // discovery dialog if still showing, so a scan that never reports does not leave it up.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mDiscoveryCameraProgressDialog != null && mDiscoveryCameraProgressDialog.isShowing()) {
                    mDiscoveryCameraProgressDialog.dismiss();
                }
            }
        };
        timer.schedule(timerTask, DISCOVERY_TIME_OUT);
    }

    /**
     * Returns true only when every needed permission is granted; false means the fragment is
     * detached or a request was just sent.
     */
    private boolean requestLocationForWifiDiscoveryPermission() {
        if(getActivity() == null) {
            return false;
        }
        if(Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // API 33 and up ask for the separate media read permissions; lower levels ask for external
        // storage read and write instead.
        if (Build.VERSION.SDK_INT >= 33) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // The whole set is requested again even when only one of them is missing.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO},
                        PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                return false;
            }
        } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Discovery restarts only when every result is granted; a partial grant leaves it until
        // the next onStart asks again.
        if(requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            if (Permissions.hasAllPermissionsGranted(grantResults)) {
                doDocumentCameraDiscovery();
            }
        }
    }

    /**
     * Asks Play services whether the device location settings satisfy both a high-accuracy and a
     * balanced request, each with a 10 s interval and 5 s fastest. When the answer needs user
     * action, the system resolution dialog opens with REQUEST_CHECK_SETTINGS; other status codes
     * and errors from starting it are ignored.
     */
    private void getLocationAccessServiceForCameraDiscovery() {
        LocationRequest locationRequestHighAccuracy = LocationRequest.create();
        locationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequestHighAccuracy.setInterval(10 * 1000);
        locationRequestHighAccuracy.setFastestInterval(5 * 1000);

        LocationRequest locationRequestBalancedPowerAccuracy = LocationRequest.create();
        locationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequestBalancedPowerAccuracy.setInterval(10 * 1000);
        locationRequestBalancedPowerAccuracy.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequestHighAccuracy).addLocationRequest(locationRequestBalancedPowerAccuracy);
        SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(builder.build());

        locationSettingsResponseTask.addOnCompleteListener(task -> {
            try {
                // getResult rethrows a failed check as ApiException, which selects the branch
                // below.
                task.getResult(ApiException.class);

            } catch (ApiException apiException) {
                switch (apiException.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) apiException;
                            if(getActivity() instanceof Activity) {
                                resolvableApiException.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                            }
                        } catch (Exception e) {}
                        break;
                }
            }
        });

    }

    /**
     * One instance serves all four buttons, dispatching on the clicked view's id.
     */
    private class InternalOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_refresh:
                    // The dialog stays until onCameraListUpdated reports the rescan.
                    mDiscoveryCameraProgressDialog.show();
                    mCameraManager.reScan(CameraListFragment.this);
                    break;
                case R.id.btn_add_camera:
                    showAddCameraView();
                    break;
                case R.id.btn_favorite_cameras:
                    // Turning favorites on needs at least one stored favorite, otherwise a toast
                    // is shown and the mode stays off; turning it off needs no check.
                    if (!mFavoriteCamerasBtn.isSelected()){
                        if (coreApplication().favCameraMgr().size() > 0) {
                            CoreApplication.setCameraFavOptionSelected(true);
                            mFavoriteCamerasBtn.setSelected(true);
                            mFavoriteCamerasBtn.setBackground(getActivity().getDrawable(R.drawable.ic_purple_cam_fav));
                        } else {
                            Toast.makeText(getActivity(), R.string.make_camera_favorite, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        mFavoriteCamerasBtn.setSelected(false);
                        CoreApplication.setCameraFavOptionSelected(false);
                        mFavoriteCamerasBtn.setBackground(getActivity().getDrawable(R.drawable.ic_pupple_star));
                    }
                    // Runs in every branch, including the refused one, so the list always matches
                    // the button state.
                    updateCameraList(true);

                    break;
                case R.id.btn_filter:
                    // A fresh popup each tap; getFilterCameraView sets its radio state and
                    // listener, and that listener closes it through mPopupWindow.
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popUpView = inflater.inflate(R.layout.layout_camera_filter_dropdown, null);
                    getFilterCameraView(popUpView);
                    // Focusable, so a touch outside or back closes it.
                    mPopupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    mPopupWindow.showAsDropDown(mFilterBtn);
                    mPopupWindow.setOutsideTouchable(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives adapter events; USB taps connect directly, Wi-Fi taps go through doShowCamera,
     * AP-mode taps leave for ApModeActivity.
     */
    private class CameraListCallback implements CameraListAdapter.Callback {

        @Override
        public void onShowConnectingToCameraDialog() {
            showConnectingToCameraDialog();
        }

        @Override
        public void sendCommand(DiscoveredCamera cameraObject, boolean statusReqInfo) {
            // Only USB cameras are handled here; the outcome arrives later through
            // onUsbCameraConnect, onUsbCameraDisconnect or onUsbCameraCancel.
            if(cameraObject.type() == DiscoveredCamera.Type.USB) {
                isConnectingUSB = true;

                UsbCamera usbCamera = (UsbCamera)(cameraObject.averCameraObj());
                CameraListFragment.this.statusReqInfo = statusReqInfo;

                // Registered before connecting so the result callback is not missed; removed again
                // on disconnect or cancel.
                mCameraManager.registerUsbConnectionListener(CameraListFragment.this);
                usbCamera.connectToUsbCamera();
            }
        }

        @Override
        public void onFavoriteCameraRemoved(String uuid) {
            // Only acts in favorites mode, where the list mirrors the stored favorites.
            if (!mFavoriteCamerasBtn.isSelected()) return;
            // Removes the first Wi-Fi entry with the uuid and breaks at once, so the for-each
            // iterator is not advanced after the list changes.
            for (DiscoveredCamera c : mCameraDetectedList) {
                if(c.averCameraObj() != null && c.averCameraObj() instanceof WiFiCamera) {
                    if (uuid.equals(c.uuid())) {
                        mCameraDetectedList.remove(c);
                        break;
                    }
                }
            }
            if (mCameraListAdapter != null) {
                mCameraListAdapter.notifyDataSetChanged();
                updateCameraCount();
                mNoCamerasView.setVisibility(mCameraDetectedList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onStartApModeActivity(DiscoveredCamera camera) {
            // Only AP-mode entries proceed; the camera is disconnected first, and the intent
            // carries its name as the target SSID plus the current quoted SSID.
            if (camera.type() != DiscoveredCamera.Type.WIFI_AP) return;
            ApModeCamera apModeCamera = (ApModeCamera) camera.averCameraObj();
            apModeCamera.disconnectAtUiThread();
            Intent intent = new Intent(getContext(), ApModeActivity.class);
            intent.putExtra("extra_target_ap_mode_camera_ssid", camera.cameraName());
            intent.putExtra("extra_current_wifi_quoted_ssid", WiFiHelper.getWiFiQuotedSSID(getContext()));

            ApModeActivity.EventBusTag eventBusTag = new ApModeActivity.EventBusTag();
            eventBusTag.camera = camera;
            // Posted sticky before startActivity so the new activity receives the camera when it
            // registers.
            EventBus.getDefault().postSticky(eventBusTag);

            startActivity(intent);
        }

        @Override
        public void onStartToConnectToP2p(String networkName) {
            mP2pConnectDialog.setMessage("Connecting...");
            mP2pConnectDialog.show();
            // From here this fragment hears onWiFiP2pConnected and onWiFiP2pDisconnected; a
            // failure or onStop removes it.
            mCameraManager.registerWiFiP2pConnectionListener(CameraListFragment.this);
        }

        @Override
        public void onFailToConnectP2p(String networkName) {
            mCameraManager.unregisterWiFiP2pConnectionListener(CameraListFragment.this);
            mP2pConnectDialog.dismiss();
        }

        @Override
        public void onShowWiFiPreview(DiscoveredCamera camera) {
            doShowCamera(camera, EnterPasscodeNextStep.CAMERA_PREVIEW);
        }

        @Override
        public void onShowWiFiCameraInfo(DiscoveredCamera camera) {
            doShowCamera(camera, EnterPasscodeNextStep.CAMERA_INFO);
        }

        /**
         * Only plain Wi-Fi entries proceed. Any existing connection is dropped, then the stored
         * passcode, or an empty one when there is no passcode manager, is tried on a worker
         * thread; each UI step is posted to mUiHandler and skipped if the fragment was detached
         * meanwhile.
         */
        private void doShowCamera(final DiscoveredCamera camera, final EnterPasscodeNextStep nextStep) {
            if (camera.type() != DiscoveredCamera.Type.WIFI) return;
            final WiFiCamera wifiCamera = (WiFiCamera) camera.averCameraObj();
            wifiCamera.disconnectAtUiThread();
            onShowConnectingToCameraDialog();

            String passcode;
            if (coreApplication().cameraPasscodeMgr() != null) {
                passcode = coreApplication().cameraPasscodeMgr().query(wifiCamera.uuid());
            } else {
                passcode = "";
            }

            // Connecting and the firmware command block, so they run off the main thread.
            new Thread(() -> {
                WirelessCamera.ConnectResult result = tryToConnectToCamera(
                    wifiCamera, passcode, 3, 1.5f);
                // A wrong passcode opens the passcode dialog; any other failure shows the failure
                // dialog, which also disconnects the camera.
                if (result != WirelessCamera.ConnectResult.SUCCESS) {
                    if (result == WirelessCamera.ConnectResult.ERROR_PASSWORD) {
                        // Logged in as admin while the dialog is up: the dialog checks the entry
                        // against the passcode the camera holds, and cancelling disconnects.
                        wifiCamera.connectAsAdmin(new WiFiCameraListener());
                        // The dialog is created on the main thread; a detached fragment skips it.
                        mUiHandler.post(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            // Show EnterPasscodeDialogFragment
                            EnterPasscodeDialogFragment dialogFragment = new EnterPasscodeDialogFragment();
                            dialogFragment.setData(camera, mEnterPasscodeDialogCallback, nextStep);
                            dialogFragment.setCancelable(false);
                            dialogFragment.show(getActivity().getSupportFragmentManager(), EnterPasscodeDialogFragment.class.getSimpleName());

                            // The connecting dialog is closed after the passcode dialog appears.
                            dismissConnectionDialog();
                        });
                    } else {
                        mUiHandler.post(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            showFailedToConnectToCameraDialog(camera, true);
                        });
                    }
                    return;
                }
                try {
                    // Sent after a successful connect; if it throws, the failure dialog is shown
                    // instead of navigating.
                    wifiCamera.sendGetFirmwareVersionCmd();
                    mUiHandler.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        showConnectToCameraSuccessfullyDialog(camera, true);
                    });
                    // Runs 400 ms after posting, so the next screen opens while the 500 ms success
                    // dialog may still be up.
                    mUiHandler.postDelayed(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        if (nextStep == EnterPasscodeNextStep.CAMERA_PREVIEW) {
                            showCameraPreview(camera);
                        } else if (nextStep == EnterPasscodeNextStep.CAMERA_INFO) {
                            showCameraInfo(camera);
                        }
                    }, 400);
                } catch (Exception e) {
                    mUiHandler.post(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        showFailedToConnectToCameraDialog(camera, true);
                    });
                    return;
                }
            }).start();
        }

        // Retries only on socket errors, growing the wait by delayFactor each time
        private WirelessCamera.ConnectResult tryToConnectToCamera(
                WiFiCamera wiFiCamera, String passcode, int triedMaxCount, float delayFactor) {
            // Starts as ERROR_SOCKET so a negative triedMaxCount, which skips the loop, still
            // returns a defined value.
            WirelessCamera.ConnectResult result = WirelessCamera.ConnectResult.ERROR_SOCKET;
            int i = 0;
            long toWaitInMilliSeconds = 3000;
            // The <= bound gives triedMaxCount + 1 attempts.
            for(i = 0; i <= triedMaxCount; ++i) {
                // A fresh listener for each attempt.
                WirelessCamera.Listener listener = new WiFiCameraListener();
                result = wiFiCamera.connect(passcode, listener);
                if(result != WirelessCamera.ConnectResult.SUCCESS) {
                    // Any failure other than a socket error, such as ERROR_PASSWORD, stops the
                    // loop at once and is returned as is.
                    if (result != WirelessCamera.ConnectResult.ERROR_SOCKET) {
                        break;
                    }
                } else {
                    break;
                }
                // Also waits after the last failed attempt before the loop ends, so four socket
                // failures take about 24.4 s of waiting.
                waitInMilliSeconds(toWaitInMilliSeconds);
                // A long times a float is a float, narrowed back to long by the compound
                // assignment: 3000 becomes 4500, then 6750, then 10125.
                toWaitInMilliSeconds *= delayFactor;
            }
            return result;
        }

        private void waitInMilliSeconds(long milliSeconds) {
            try {
                // An interruption is swallowed, so the wait just ends early and retrying goes on.
                Thread.sleep(milliSeconds);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Given to every connect; both callbacks do nothing, so disconnects and update-status
     * responses are not acted on from this page.
     */
    private class WiFiCameraListener implements WirelessCamera.Listener {
        @Override
        public void onDisconnected(Throwable reason) {
        }

        @Override
        public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response response) {
        }
    }

    /**
     * Both methods return early once the fragment is detached, and act only on plain Wi-Fi
     * cameras.
     */
    private class EnterPasscodeDialogCallback implements EnterPasscodeDialogFragment.Callback {
        @Override
        public void onCancelledEnteringPasscode(DiscoveredCamera camera) {
            if (!isAdded()) {
                return;
            }

            if (camera.type() != DiscoveredCamera.Type.WIFI) return;
            AVerWiFiCamera aVerWiFiCamera = (AVerWiFiCamera) camera.averCameraObj();
            // Closes the admin connection that doShowCamera opened before showing the dialog.
            aVerWiFiCamera.disconnectAtUiThread();
        }

        @Override
        public void onEnteredPasscode(DiscoveredCamera camera, String passcode, EnterPasscodeNextStep nextStep) {
            if (!isAdded()) {
                return;
            }

            if (camera.type() != DiscoveredCamera.Type.WIFI) return;
            AVerWiFiCamera aVerWiFiCamera = (AVerWiFiCamera) camera.averCameraObj();

            // Stores the passcode and navigates only while the admin connection is still up;
            // otherwise nothing happens.
            if (aVerWiFiCamera.isConnected()) {
                // Remembered, so the next connect uses it without asking.
                coreApplication().cameraPasscodeMgr().setPasscode(camera.uuid(), aVerWiFiCamera.macAddress(), passcode);
                // Show CAM_INFO or CAM_PREVIEW screen
                if (nextStep == EnterPasscodeNextStep.CAMERA_INFO) {
                    showCameraInfo(camera);
                } else if (nextStep == EnterPasscodeNextStep.CAMERA_PREVIEW) {
                    showCameraPreview(camera);
                }
            }
        }
    }

    private class CameraInfoFragmentCallback implements CameraInfoFragment.Callback {
        @Override
        public void updateCameraInfo(String uuid, String newName) {
            // Renames the first entry with the uuid; the adapter is refreshed even when none
            // matches.
            for (DiscoveredCamera c : mCameraDetectedList) {
                if (uuid.equals(c.uuid())) {
                    c.setCameraName(newName);
                    break;
                }
            }
            mCameraListAdapter.notifyDataSetChanged();
        }
    }

    private void dismissConnectionDialog() {
        // Returns without action once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if(mConnectionDialog.isShowing()) {
            mConnectionDialog.dismiss();
        }
    }

    /**
     * Switches the shared dialog to loading and forbids cancel; it is shown only if hidden, so
     * repeated calls do not stack.
     */
    public void showConnectingToCameraDialog() {
        if (!isAdded()) {
            return;
        }
        mConnectionDialog.changeToLoadingState(R.string.model_connect_camera);
        mConnectionDialog.setCancelable(false);
        if(!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
    }

    /**
     * autoDismiss closes it after 500 ms; the USB path passes false and closes it itself after 2
     * s.
     */
    private void showConnectToCameraSuccessfullyDialog(DiscoveredCamera camera, boolean autoDismiss) {
        if (!isAdded()) {
            return;
        }
        mConnectionDialog.changeToSuccessState(R.string.model_connect_success);
        mConnectionDialog.setCancelable(true);
        if(!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }

        if(autoDismiss) {
            mUiHandler.postDelayed(() -> {
                dismissConnectionDialog();
            }, 500);
        }
    }

    /**
     * Besides showing failure, drops the connection of a Wi-Fi or USB camera; a null camera, as
     * the USB path passes, skips that step.
     */
    private void showFailedToConnectToCameraDialog(DiscoveredCamera camera, boolean autoDismiss) {
        if (!isAdded()) {
            return;
        }
        mConnectionDialog.changeToFailureState(R.string.model_connect_failure);
        mConnectionDialog.setCancelable(true);
        if(!mConnectionDialog.isShowing()) {
            mConnectionDialog.show();
        }
        if(autoDismiss) {
            mUiHandler.postDelayed(() -> {
                dismissConnectionDialog();
            }, 500);
        }

        if (camera != null) {
            if (camera.type() == DiscoveredCamera.Type.WIFI) {
                ((WiFiCamera) camera.averCameraObj()).disconnectAtUiThread();
            } else if (camera.type() == DiscoveredCamera.Type.USB) {
                ((UsbCamera) camera.averCameraObj()).disconnect();
            }
        }
    }

    private void showCameraInfo(DiscoveredCamera camera) {
        // Opens the info dialog with the rename callback, so a new name reaches the list.
        CameraInfoFragment infoFragment = new CameraInfoFragment();
        infoFragment.setData(camera, mCameraInfoFragmentCallback);
        infoFragment.show(getFragmentManager(), CameraInfoFragment.class.getSimpleName());
    }

    private void showCameraPreview(DiscoveredCamera camera) {
        // The camera reaches CameraScreenActivity through CoreApplication, not through the intent.
        CoreApplication.getsInstance().setCameraObject(camera);
        Intent intent = new Intent(getActivity(), CameraScreenActivity.class);
        getActivity().startActivity(intent);
    }

    // Get camera filter type
    private void getFilterCameraView(View popUpView) {
        // The radio button is set from the stored filter before the listener is attached, so this
        // first check does not count as a user change.
        RadioGroup radioGroup = (RadioGroup) popUpView.findViewById(R.id.radio_group_sort);
        if(CameraSettingSharedPref.instance().getCameraFilter() != null && !CameraSettingSharedPref.instance().getCameraFilter().equals("cameraFilterAllCameras")){
            radioGroup.check(R.id.radio_btn_in_my_classroom); //keep the selection checked as per the shared pref
            setCameraFilterTitle(getString(R.string.in_my_classroom)); //display the title text as per selection
        }else{
            radioGroup.check(R.id.radio_btn_all_cam);
            setCameraFilterTitle(this.getString(R.string.all_cameras));
        }

        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
            if(selectedId == R.id.radio_btn_all_cam) {
                setCameraFilterTitle(CameraListFragment.this.getString(R.string.all_cameras));
                // The stored strings are the only two values the rest of this class compares
                // against.
                CameraSettingSharedPref.instance().setCameraFilter("cameraFilterAllCameras");
                updateCameraList(true);

            }else if(selectedId == R.id.radio_btn_in_my_classroom) {
                setCameraFilterTitle(CameraListFragment.this.getString(R.string.in_my_classroom));
                CameraSettingSharedPref.instance().setCameraFilter("cameraFilterInMyClassroom");
                updateCameraList(true);
            }
            // The popup closes after any change, since mPopupWindow holds the one opened by the
            // filter button.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        });
    }

    // Show camera list
    private void updateCameraList(boolean notifyDataSetChanged) {
        // Favorites mode builds the list from stored favorites: each uuid becomes the discovered
        // Wi-Fi camera, or an offline placeholder with the stored name. Example: three favorites
        // with one found gives three entries, two offline, and a shown count of 1.
        if (mFavoriteCamerasBtn.isSelected()) {
            Collection<FavCameraInfo> favCameraUuidInfoList = coreApplication().favCameraMgr().getFavCameraList();
            mCameraDetectedList.clear();

            int numOfOfflineCameras = 0;
            for (FavCameraInfo favCameraUuidInfo : favCameraUuidInfoList) {
                DiscoveredCamera camera = mCameraManager.getWiFiCamera(favCameraUuidInfo.uuid());
                if (camera == null) {
                    camera = DiscoveredCamera.createOffline(
                        favCameraUuidInfo.uuid(), favCameraUuidInfo.name());
                    numOfOfflineCameras++;
                }
                mCameraDetectedList.add(camera);
            }
            // Saved for updateCameraCount, which subtracts it.
            mNumOfOfflineCameras = numOfOfflineCameras;
            // With false the list is rebuilt without refreshing the views; every call here passes
            // true.
            if(notifyDataSetChanged) {
                updateCameraCount();
                mCameraListAdapter.notifyDataSetChanged();
                mNoCamerasView.setVisibility(mCameraDetectedList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            List<DiscoveredCamera> cameraList;
            // Only the exact classroom value filters by BSSID; anything else, including null,
            // lists all cameras.
            if ("cameraFilterInMyClassroom".equals(CameraSettingSharedPref.instance().getCameraFilter())) {
                cameraList = mCameraManager.getFilteredCameraListByBSSID();
            } else {
                cameraList = mCameraManager.getCameraList();
            }
            for (DiscoveredCamera c : cameraList) {
                android.util.Log.e(TAG, "Camera Type: " + c.type().name() + ", name: " + c.cameraName());
            }
            // Cleared and refilled in place so the adapter keeps the same list object.
            mCameraDetectedList.clear();
            mCameraDetectedList.addAll(cameraList);

            if(notifyDataSetChanged) {
                updateCameraCount();
                mCameraListAdapter.notifyDataSetChanged();
                mNoCamerasView.setVisibility(mCameraDetectedList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onWiFiP2pConnectorInitDone(boolean initResult) {
        android.util.Log.e(TAG, "WifiP2pGroup: " + initResult);
        // Only when a P2P group is already connected is the fixed address added to the addresses
        // the manager searches.
        if (mCameraManager.isP2pConnected()) {
            mCameraManager.getConnectedP2pGroup();
            mCameraManager.addIpToSearchList(InetAddresses.forString("192.168.49.1"));
        }
    }

    @Override
    public void onWiFiP2pConnectorShutDown(WiFiP2pConnector.ShutDownCode shutDownCode) {
        android.util.Log.e(TAG, "WifiP2p shutdown: " + shutDownCode.name());
    }

    @Override
    public void onCameraListUpdated() {
        // Any list update closes both progress dialogs, ending both the refresh wait and the P2P
        // connect wait.
        mP2pConnectDialog.dismiss();
        mDiscoveryCameraProgressDialog.dismiss();
        updateCameraList(true);
    }

    @Override
    public void onUsbCameraConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        android.util.Log.e(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQ onUsbCameraConnect: " + device.getProductName());
        // Delegates to connectToUsbResult, which matches the device by id.
        connectToUsbResult(device, ctrlBlock);
    }

    @Override
    public void onUsbCameraDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        android.util.Log.e(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQ onUsbCameraDisconnect: " + device.getProductName());
        // Disconnect and cancel both end the USB listener registration made in sendCommand.
        mCameraManager.unregisterUsbConnectionListener(this);
    }

    @Override
    public void onUsbCameraCancel(UsbDevice device) {
        android.util.Log.e(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQ onUsbCameraCancel: " + device.getProductName());
        mCameraManager.unregisterUsbConnectionListener(this);
        // Dismiss the Progress dialog
        dismissConnectionDialog();
    }

    @Override
    public void onWiFiP2pConnected(WifiP2pGroup wifiP2pGroup) {
        // A null group only shows a toast and changes nothing.
        if (wifiP2pGroup == null) {
            Toast.makeText(getActivity(), "onWiFiP2pConnected #1", Toast.LENGTH_SHORT).show();
            return;
        }


        // The address is added now and a rescan runs 5 s later, while the list is rebuilt at once
        // from what is already known.
        mCameraManager.addIpToSearchList(InetAddresses.forString("192.168.49.1"));
        // Rescan after 5 s
        new Handler().postDelayed(() -> mCameraManager.reScan(this), 5 * 1000);

        // The data is rebuilt and the adapter notified.
        updateCameraList(true);

        Toast.makeText(getActivity(), "Connected: " + wifiP2pGroup.getNetworkName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWiFiP2pDisconnected(WifiP2pGroup wifiP2pGroup) {
        // Closed even when the group is null.
        mP2pConnectDialog.dismiss();
        if (wifiP2pGroup == null) {
            Toast.makeText(getActivity(), "onWiFiP2pDisconnected #1", Toast.LENGTH_SHORT).show();
            return;
        }


        // Removes the address and the camera named after the group's network name before
        // rebuilding the list.
        mCameraManager.removeIpFromSearchList(InetAddresses.forString("192.168.49.1"));
        mCameraManager.removeP2pCamera(wifiP2pGroup.getNetworkName());

        updateCameraList(true);

        Toast.makeText(getActivity(), "Disconnected: " + wifiP2pGroup.getNetworkName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectToUsbResult(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        try {
            DiscoveredCamera discoveredCamera = null;
            for (int i = 0; i < mCameraDetectedList.size(); i++) {
                if (mCameraDetectedList.get(i).deviceID() == device.getDeviceId()) {
                    discoveredCamera = mCameraDetectedList.get(i);
                    break;
                }
            }

            if (discoveredCamera != null &&
                    discoveredCamera.averCameraObj() != null &&
                    discoveredCamera.type() == DiscoveredCamera.Type.USB
            ) {
                AVerUsbCamera usbCamera = (AVerUsbCamera) discoveredCamera.averCameraObj();
                usbCamera.setUsbControlBlock(ctrlBlock);
                CameraSettingsInfo cameraSettingsInfo = new CameraSettingsInfo(usbCamera);
                CoreApplication.getsInstance().setCameraSettingsInfo(cameraSettingsInfo);

                showConnectToCameraSuccessfullyDialog(discoveredCamera, false);
                DiscoveredCamera finalDiscoveredCamera = discoveredCamera;
                mUiHandler.postDelayed(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    mConnectionDialog.dismiss();
                    if(statusReqInfo) {
                        showCameraInfo(finalDiscoveredCamera);
                    } else {
                        showCameraPreview(finalDiscoveredCamera);
                    }
                }, 2000);
            } else {
                mUiHandler.post(() -> {
                    showFailedToConnectToCameraDialog(null, true);
                });
            }
        } catch(Exception e) {
            // Errors are only logged; isConnectingUSB is cleared afterwards in every case.
            android.util.Log.e(TAG, "connectToUsbResult: ", e);
        }
        isConnectingUSB = false;
    }

    /**
     * Sticky and on the main thread: a camera posted before registration still arrives at
     * onResume, and the handler may touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void addCameraManually(EventBusTag eventBusTag) {
        // Adds the camera to the manager, then rebuilds the list so it appears, and confirms with
        // a toast.
        mCameraManager.addManuallyAddedIpCamera(eventBusTag.camera);
        updateCameraList(true);
        Toast.makeText(getContext(), getString(R.string.add_camera_successfully), Toast.LENGTH_SHORT).show();
    }
}
