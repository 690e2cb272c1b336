package com.alnorex.sphere3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.ApModeActivity;
import com.alnorex.sphere3.activity.CameraScreenActivity;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.mgr.CameraManager.ScanIdx;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.camera.entity.FavCamera;
import com.alnorex.sphere3.db.camera.mgr.PresetCameraIpMgr;
import com.alnorex.sphere3.pref.ApModeSharedPref;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The camera tab of the dashboard driven as a user drives it, against the camera stand-in on
 * 127.0.0.1, reached through what a user sets (a typed or remembered IP, the last AP-mode IP).
 * The phone's Wi-Fi, network and USB are set up through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
    private static final String CAMERA_BSSID = "02:00:00:00:00:01";

    private CameraStandIn mStandIn;
    private DashboardActivity mDashboard;

    @Before
    public void setUp() throws Exception {
        // Singletons that keep an earlier test's application.
        String[][] singletons = {{"pref.SignInSharedPref", "sInstance"}, {"pref.AccountSharedPref", "manager"},
                {"pref.AVerTouchSharedPref", "sInstance"}, {"db.AVerDatabase", "sInstance"}, {"pref.ApModeSharedPref", "sInstance"},
                {"pref.CameraSettingSharedPref", "sInstance"}, {"model.wifi.SingleWiFiManger", "sManager"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName("com.alnorex.sphere3." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        CoreApplication.setCameraFavOptionSelected(false);
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        joinWiFi("StandInLan", CAMERA_BSSID);
        mStandIn = new CameraStandIn("Desk Camera", "1234");
        mStandIn.start();
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    private static CoreApplication app() {
        return (CoreApplication) RuntimeEnvironment.getApplication();
    }

    private static void joinWiFi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Opens the camera tab; optionally with the IP a user added before. */
    private void openCameraTab(boolean rememberedIp) {
        // Real UPnP discovery multicasts beyond this machine: the tab's other scans are started
        // first, so its own start (which would add UPnP) is refused.
        app().cameraManager().startScan(EnumSet.of(ScanIdx.USB, ScanIdx.IP, ScanIdx.WIFI_AP), () -> { });
        if (rememberedIp) {
            app().cameraManager().addIpToSearchList(InetAddress.getLoopbackAddress());
        }
        mDashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private View card(String name) {
        RecyclerView list = mDashboard.findViewById(R.id.recycler_view_cameras);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.txt_camera_name)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    private View dialog(String tag) throws InterruptedException {
        until(() -> {
            DialogFragment f = (DialogFragment) mDashboard.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return ((DialogFragment) mDashboard.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private boolean toastIs(int id) throws InterruptedException {
        return until(() -> app().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void typeIp(View addDialog, String... octets) {
        int[] ids = {R.id.ip_1, R.id.ip_2, R.id.ip_3, R.id.ip_4};
        for (int i = 0; i < 4; i++) {
            type(addDialog, ids[i], octets[i]);
        }
        addDialog.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void addByIpNamesTheCameraAndRefusesEmptyMalformedUnreachableAndDuplicate() throws Exception {
        openCameraTab(false);
        mDashboard.findViewById(R.id.btn_add_camera).performClick();
        View add = dialog("AddCameraDialog");
        typeIp(add, "", "", "", "");
        assertTrue(toastIs(R.string.add_camera_enter_ip_address));
        typeIp(add, "", "168", "1", "5");
        assertTrue(toastIs(R.string.add_camera_invalid_ip_address));
        ShadowToast.reset();
        typeIp(add, "127", "0", "0", "2"); // nothing answers there
        assertTrue(toastIs(R.string.add_camera_invalid_ip_address));

        typeIp(add, "127", "0", "0", "1");
        View save = dialog("SaveCameraDialog");
        assertEquals("Desk Camera", ((EditText) save.findViewById(R.id.edit_txt_camera_name)).getText().toString());
        type(save, R.id.edit_txt_camera_name, "Room 5");
        type(save, R.id.edit_txt_passcode, "4321");
        save.findViewById(R.id.btn_save).performClick();
        assertTrue(until(() -> card("Room 5") != null));
        assertTrue(toastIs(R.string.add_camera_successfully));
        assertTrue(new PresetCameraIpMgr(app()).getIpList().contains(InetAddress.getLoopbackAddress()));

        mDashboard.findViewById(R.id.btn_add_camera).performClick();
        typeIp(dialog("AddCameraDialog"), "127", "0", "0", "1");
        assertTrue(toastIs(R.string.camera_exists));
    }

    @Test
    public void storedPasscodeConnectsAndOpensTheCameraScreen() throws Exception {
        openCameraTab(true);
        app().cameraPasscodeMgr().setPasscode(CameraStandIn.UUID, CameraStandIn.MAC_ADDRESS, "1234");
        assertTrue(until(() -> card("Desk Camera") != null));
        card("Desk Camera").findViewById(R.id.btn_play).performClick();
        assertTrue(until(() -> {
            Intent next = shadowOf(mDashboard).peekNextStartedActivity();
            return next != null && CameraScreenActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals("Desk Camera", app().getCameraObject().cameraName());
    }

    @Test
    public void wrongPasscodeAsksAgainThenInfoRenamesAndChangesThePasscode() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        card("Desk Camera").findViewById(R.id.btn_camera_info).performClick();
        View ask = dialog("EnterPasscodeDialogFragment");
        type(ask, R.id.edit_txt_passcode, "0000");
        ask.findViewById(R.id.btn_next).performClick();
        assertEquals(app().getString(R.string.passcode_wrong_message), ((TextView) ask.findViewById(R.id.txt_error_msg)).getText().toString());
        type(ask, R.id.edit_txt_passcode, "1234");
        ask.findViewById(R.id.btn_next).performClick();

        View info = dialog("CameraInfoFragment");
        assertEquals(CameraStandIn.FIRMWARE_VERSION, ((TextView) info.findViewById(R.id.edit_txt_camera_info_firmware_version)).getText().toString());
        assertEquals("SDC-650", ((TextView) info.findViewById(R.id.edit_txt_camera_info_model_name)).getText().toString());
        assertEquals("1234", app().cameraPasscodeMgr().query(CameraStandIn.UUID));
        info.findViewById(R.id.btn_camera_info_change_passcode).performClick();
        View change = dialog("EnterPasscodeDialogFragment");
        type(change, R.id.edit_txt_passcode, "5678");
        change.findViewById(R.id.btn_next).performClick();
        assertTrue(toastIs(R.string.change_passcode_successfully));
        assertEquals("5678", app().cameraPasscodeMgr().query(CameraStandIn.UUID));

        type(info, R.id.edit_txt_camera_info_camera_name, "Lab Camera");
        info.findViewById(R.id.btn_done).performClick();
        assertTrue(until(() -> card("Lab Camera") != null));
        // The new passcode now connects without asking.
        card("Lab Camera").findViewById(R.id.btn_camera_info).performClick();
        assertEquals("Lab Camera", ((TextView) dialog("CameraInfoFragment").findViewById(R.id.edit_txt_camera_info_camera_name)).getText().toString());
    }

    @Test
    public void favouritesAndClassroomFilter() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        View favourites = mDashboard.findViewById(R.id.btn_favorite_cameras);
        favourites.performClick();
        assertTrue(toastIs(R.string.make_camera_favorite));
        assertFalse(favourites.isSelected());

        card("Desk Camera").findViewById(R.id.btn_favorite_cameras).performClick();
        app().favCameraMgr().setFavorite(new FavCamera("old-uuid", "02:00:00:00:00:99", "Old Camera"), true);
        favourites.performClick();
        assertTrue(until(() -> card("Old Camera") != null && card("Desk Camera") != null));
        assertEquals(app().getString(R.string.offline), ((TextView) card("Old Camera").findViewById(R.id.txt_camera_status)).getText().toString());
        favourites.performClick();

        joinWiFi("OtherRoom", "02:00:00:00:00:02");
        mDashboard.findViewById(R.id.btn_filter).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.radio_btn_in_my_classroom).performClick();
        assertTrue(until(() -> card("Desk Camera") == null));
        assertEquals(View.VISIBLE, mDashboard.findViewById(R.id.layout_no_cam_detected).getVisibility());
        assertEquals("cameraFilterInMyClassroom", CameraSettingSharedPref.instance().getCameraFilter());
        mDashboard.findViewById(R.id.btn_filter).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.radio_btn_all_cam).performClick();
        assertTrue(until(() -> card("Desk Camera") != null));
    }

    @Test
    public void usbCameraAttachedIsListedAndOpens() throws Exception {
        openCameraTab(false);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", CameraModel.SDC_650.vendorID(), CameraModel.SDC_650.productID(),
                0xEF, 2, 1, "Maker", "SDC-650", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "0001"; }
                });
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        String name = CameraModel.SDC_650.usbDisplayName();
        assertTrue(until(() -> card(name) != null));
        card(name).findViewById(R.id.btn_play).performClick();
        assertTrue(until(() -> shadowOf(mDashboard).peekNextStartedActivity() != null));
        assertEquals(CameraScreenActivity.class.getName(), shadowOf(mDashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessPointSetupRunsToItsEndAgainstTheStandIn() throws Exception {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("SDC650-650001", "02:00:00:00:65:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("Classroom", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        ApModeSharedPref.instance(app()).setApModeCameraLastIp("650001", "127.0.0.1");
        openCameraTab(false);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(until(() -> card("SDC650-650001") != null));
        card("SDC650-650001").findViewById(R.id.btn_connect).performClick();
        Intent intent = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals(ApModeActivity.class.getName(), intent.getComponent().getClassName());
        ApModeActivity apMode = Robolectric.buildActivity(ApModeActivity.class, intent).setup().get();

        // The phone joins the camera's access point and reports it on its connectivity thread.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback joined = shadowOf(cm).getNetworkCallbacks().iterator().next();
        new Thread(() -> joined.onAvailable(ShadowNetwork.newInstance(7))).start();

        assertTrue(until(() -> apMode.getSupportFragmentManager().findFragmentByTag("ConnectToWiFiDialog") != null));
        View wifiDialog = ((DialogFragment) apMode.getSupportFragmentManager().findFragmentByTag("ConnectToWiFiDialog")).requireView();
        ShadowLooper.idleMainLooper();
        type(wifiDialog, R.id.editText2, "classpass");
        wifiDialog.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        View save = ((DialogFragment) apMode.getSupportFragmentManager().findFragmentByTag("SaveCameraDialog")).requireView();
        type(save, R.id.edit_txt_passcode, "2468");
        joinWiFi("Classroom", "02:00:00:00:00:03"); // the phone back on the classroom Wi-Fi
        save.findViewById(R.id.btn_save).performClick();

        assertTrue(until(() -> shadowOf(apMode).peekNextStartedActivity() != null));
        Intent dashboard = shadowOf(apMode).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("SDC650-650001", dashboard.getStringExtra("extra_current_ap_mode_camera_ssid"));
    }
}
