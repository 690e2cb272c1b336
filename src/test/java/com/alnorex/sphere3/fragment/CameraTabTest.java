package com.alnorex.sphere3.fragment;

import static android.Manifest.permission.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alnorex.sphere3.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.ApModeActivity;
import com.alnorex.sphere3.activity.CameraScreenActivity;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.camera.mgr.CameraManager.ScanIdx;
import com.alnorex.sphere3.camera.mgr.SsdpConstant;
import com.alnorex.sphere3.camera.mgr.SsdpSearchMessage;
import com.alnorex.sphere3.camera.mgr.UpnpCameraScanner;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.camera.entity.FavCamera;
import com.alnorex.sphere3.db.camera.mgr.PresetCameraIpMgr;
import com.alnorex.sphere3.pref.ApModeSharedPref;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import java.util.function.BooleanSupplier;

/**
 * The dashboard's camera tab driven as a user drives it, against the camera stand-in on 127.0.0.1
 * reached through what a user sets; the phone's Wi-Fi, network and USB are Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
    CameraStandIn mStandIn;
    /**
     * Set by openCameraTab and null before it; the recreate test keeps this controller but
     * replaces mDashboard with the recreated activity.
     */
    ActivityController<DashboardActivity> mDashboardController;
    DashboardActivity mDashboard;

    @Before
    public void setUp() throws Exception {
        // Singletons keeping an earlier app; the database is cleared after each test, as the app takes it at start.
        clear("pref.SignInSharedPref", "sInstance", "pref.AccountSharedPref", "manager", "pref.AVerTouchSharedPref", "sInstance",
                "pref.ApModeSharedPref", "sInstance", "pref.CameraSettingSharedPref", "sInstance", "model.wifi.SingleWiFiManger", "sManager");
        // Static state on the application class, reset so each test starts with the favourites
        // filter off.
        CoreApplication.setCameraFavOptionSelected(false);
        // A sticky event left by an earlier test would be delivered again to any subscriber that
        // registers, so they are dropped before the dashboard is built.
        EventBus.getDefault().removeAllStickyEvents();
        // Granted on the shadow application before any activity exists, so permission checks pass
        // without a prompt.
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA, READ_MEDIA_IMAGES,
                READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
        // The classroom filter test later joins a network with another BSSID to make this camera
        // count as elsewhere.
        joinWiFi("StandInLan", "02:00:00:00:00:01"); // the camera's Wi-Fi
        // The tests type or store "1234" as the right passcode and look for the card named "Desk
        // Camera".
        mStandIn = new CameraStandIn("Desk Camera", "1234");
        mStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        mStandIn.stop();
        clear("db.AVerDatabase", "sInstance");
    }

    /**
     * Takes pairs of a class name relative to com.alnorex.sphere3 and a static field, for example
     * ("db.AVerDatabase", "sInstance") nulls com.alnorex.sphere3.db.AVerDatabase.sInstance. An odd
     * count fails at classAndField[i + 1] with ArrayIndexOutOfBoundsException.
     */
    private static void clear(String... classAndField) throws Exception {
        for (int i = 0; i < classAndField.length; i += 2) {
            java.lang.reflect.Field field = Class.forName("com.alnorex.sphere3." + classAndField[i]).getDeclaredField(classAndField[i + 1]);
            field.setAccessible(true);
            // A null target works only for static fields; an instance field would throw
            // NullPointerException.
            field.set(null, null);
        }
    }

    static CoreApplication app() {
        return (CoreApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Only the shadow WifiManager's connection info changes and nothing is broadcast, so the app
     * sees the new network the next time it reads that info.
     */
    static void joinWiFi(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Opens the camera tab; optionally with the IP a user added before. */
    void openCameraTab(boolean rememberedIp) {
        // Real UPnP discovery multicasts beyond this machine: the tab's other scans are started
        // first, so its own start (which would add UPnP) is refused.
        app().cameraManager().startScan(EnumSet.of(ScanIdx.USB, ScanIdx.IP, ScanIdx.WIFI_AP), () -> { });
        if (rememberedIp) {
            app().cameraManager().addIpToSearchList(InetAddress.getLoopbackAddress());
        }
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when this returns.
        mDashboardController = Robolectric.buildActivity(DashboardActivity.class).setup();
        mDashboard = mDashboardController.get();
    }

    /** Lets time pass on the main looper (and real time for the network) until done. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each advancing the main looper by 500 ms of fake time and sleeping
        // 20 ms of real time. A condition never met costs about 150 s of looper time and 6 s of
        // sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, MILLISECONDS);
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that became true during the last round
        // still passes. Most callers wrap the result in assertTrue.
        return done.getAsBoolean();
    }

    /**
     * Only children currently attached to the RecyclerView are searched, so a card scrolled out of
     * view gives null, as does a name no card shows; with duplicates the first match wins.
     */
    View card(String name) {
        RecyclerView list = mDashboard.findViewById(recycler_view_cameras);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (name.equals(text(card, txt_camera_name))) {
                return card;
            }
        }
        return null;
    }

    static View dialog(FragmentActivity screen, String tag) throws InterruptedException {
        FragmentManager fm = screen.getSupportFragmentManager();
        // The result of until is ignored here: a fragment that never gets a view makes the next
        // line throw, failing the test.
        until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return fm.findFragmentByTag(tag).requireView();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text still matches
     * until a newer one replaces it or ShadowToast is reset.
     */
    boolean toastIs(int id) throws InterruptedException {
        return until(() -> app().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean starts(Activity from, Class<?> screen) throws InterruptedException {
        return until(() -> {
            // Peeks without consuming, so a later getNextStartedActivity still returns this same
            // intent.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Exactly four octets are needed, filled into ip_1 to ip_4 in order; fewer throws
     * ArrayIndexOutOfBoundsException before Next is clicked.
     */
    private void typeIp(View addDialog, String... octets) {
        int[] ids = {ip_1, ip_2, ip_3, ip_4};
        for (int i = 0; i < 4; i++) {
            type(addDialog, ids[i], octets[i]);
        }
        addDialog.findViewById(btn_next).performClick();
    }

    /** Plugs in a USB camera, its permission granted; returns the name its card shows. */
    static String attachUsbCamera() {
        // Vendor and product IDs come from CameraModel.SDC_650, which is how the card's name is
        // derived, and the serial reader answers "0001" to match the serial given to the builder.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", CameraModel.SDC_650.vendorID(), CameraModel.SDC_650.productID(),
                0xEF, 2, 1, "Maker", "SDC-650", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "0001"; }
                });
        // The second argument grants the app permission for the device, so no permission request
        // comes up.
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // The attach broadcast is what reaches the app's receivers; registering the device with
        // the shadow alone does not notify them.
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return CameraModel.SDC_650.usbDisplayName();
    }

    ActivityController<ApModeActivity> startApModeSetup() throws InterruptedException {
        return startApModeSetup(true);
    }

    /** Opens the tab with a camera in access-point mode listed (the classroom's Wi-Fi in range or not), and starts its setup from its card. */
    ActivityController<ApModeActivity> startApModeSetup(boolean classroomInRange) throws InterruptedException {
        ScanResult cameraAp = ShadowScanResult.newInstance("SDC650-650001", "02:00:00:00:65:01", "[ESS]", -40, 2412);
        // Without the classroom network, the camera's own access point is the only scan result.
        shadowOf(app().getSystemService(WifiManager.class)).setScanResults(!classroomInRange ? Arrays.asList(cameraAp) : Arrays.asList(cameraAp,
                ShadowScanResult.newInstance("Classroom", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        ApModeSharedPref.instance(app()).setApModeCameraLastIp("650001", "127.0.0.1");
        openCameraTab(false);
        // Sent only once the dashboard exists, because a broadcast reaches only the receivers
        // registered when it is sent; the shadow's scan results are read in response.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(until(() -> card("SDC650-650001") != null));
        card("SDC650-650001").findViewById(btn_connect).performClick();
        // Consumes the intent the card's Connect started and builds ApModeActivity from it, since
        // Robolectric does not launch the activity itself.
        Intent intent = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals(ApModeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApModeActivity.class, intent).setup();
    }

    @Test
    public void addByIpAndItsRefusals() throws Exception {
        openCameraTab(false);
        mDashboard.findViewById(btn_add_camera).performClick();
        View add = dialog(mDashboard, "AddCameraDialog");
        typeIp(add, "", "", "", "");
        assertTrue(toastIs(R.string.add_camera_enter_ip_address));
        typeIp(add, "", "168", "1", "5");
        assertTrue(toastIs(R.string.add_camera_invalid_ip_address));
        // Without this reset, the next check would pass on the invalid-address toast already shown
        // by the previous entry.
        ShadowToast.reset();
        typeIp(add, "127", "0", "0", "2"); // nothing answers there
        assertTrue(toastIs(R.string.add_camera_invalid_ip_address));

        typeIp(add, "127", "0", "0", "1");
        View save = dialog(mDashboard, "SaveCameraDialog");
        assertEquals("Desk Camera", text(save, edit_txt_camera_name));
        type(save, edit_txt_camera_name, "Room 5");
        type(save, edit_txt_passcode, "4321");
        save.findViewById(btn_save).performClick();
        assertTrue(until(() -> card("Room 5") != null));
        assertTrue(toastIs(R.string.add_camera_successfully));
        // The added address is persisted to the preset IP list, not only shown as a card.
        assertTrue(new PresetCameraIpMgr(app()).getIpList().contains(InetAddress.getLoopbackAddress()));

        mDashboard.findViewById(btn_add_camera).performClick();
        // Adding the same address again is refused with the camera-exists toast instead of opening
        // the Save dialog.
        typeIp(dialog(mDashboard, "AddCameraDialog"), "127", "0", "0", "1");
        assertTrue(toastIs(R.string.camera_exists));
    }

    @Test
    public void storedPasscodeConnects() throws Exception {
        openCameraTab(true);
        app().cameraPasscodeMgr().setPasscode(CameraStandIn.UUID, CameraStandIn.MAC_ADDRESS, "1234");
        assertTrue(until(() -> card("Desk Camera") != null));
        card("Desk Camera").findViewById(btn_play).performClick();
        assertTrue(starts(mDashboard, CameraScreenActivity.class));
    }

    /**
     * The remembered IP lists the camera first. UPnP reports are then fed straight into the
     * manager's listener, because openCameraTab kept the real multicast scan from starting.
     */
    @Test
    public void aCameraFoundByUpnpAndIpThatMissesOneUpnpScanIsListedOnce() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        // The stand-in's reply to an M-SEARCH and its description, read as UpnpCameraScanner reads them.
        UPnPDevice device;
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] search = new SsdpSearchMessage(SsdpConstant.ST_AVER_DOCCAM).toString().getBytes();
            socket.send(new DatagramPacket(search, search.length, InetAddress.getLoopbackAddress(), SsdpConstant.DEFAULT_PORT));
            DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
            socket.receive(reply);
            device = new UPnPDevice(reply.getAddress(), new String(reply.getData(), 0, reply.getLength()));
        }
        try (InputStream description = new URL(device.getLocation()).openStream()) {
            device.update(new String(description.readAllBytes()));
        }
        java.lang.reflect.Field field = CameraManager.class.getDeclaredField("mInternalScanListener");
        field.setAccessible(true);
        // The private listener is read by reflection so the tests can report UPnP scans
        // themselves.
        UpnpCameraScanner.ScanListener upnpScan = (UpnpCameraScanner.ScanListener) field.get(app().cameraManager());
        upnpScan.onUpnpCamerasDiscovered(true, Collections.singletonList(device));
        upnpScan.onUpnpCamerasDiscovered(true, Collections.emptyList()); // the camera misses this scan
        assertEquals(1, app().cameraManager().getCameraList().stream().filter(c -> CameraStandIn.UUID.equals(c.uuid())).count());
    }

    @Test
    public void wrongPasscodeAsksAgainThenRenameAndChangePasscode() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        card("Desk Camera").findViewById(btn_camera_info).performClick();
        View ask = dialog(mDashboard, "EnterPasscodeDialogFragment");
        type(ask, edit_txt_passcode, "0000");
        ask.findViewById(btn_next).performClick();
        assertEquals(app().getString(R.string.passcode_wrong_message), text(ask, txt_error_msg));
        type(ask, edit_txt_passcode, "1234");
        ask.findViewById(btn_next).performClick();

        View info = dialog(mDashboard, "CameraInfoFragment");
        assertEquals(CameraStandIn.FIRMWARE_VERSION, text(info, edit_txt_camera_info_firmware_version));
        assertEquals("SDC-650", text(info, edit_txt_camera_info_model_name));
        assertEquals("1234", app().cameraPasscodeMgr().query(CameraStandIn.UUID));
        info.findViewById(btn_camera_info_change_passcode).performClick();
        // The change-passcode flow reuses the EnterPasscodeDialogFragment tag, so the same helper
        // finds it.
        View change = dialog(mDashboard, "EnterPasscodeDialogFragment");
        type(change, edit_txt_passcode, "5678");
        change.findViewById(btn_next).performClick();
        assertTrue(toastIs(R.string.change_passcode_successfully));
        assertEquals("5678", app().cameraPasscodeMgr().query(CameraStandIn.UUID));

        type(info, edit_txt_camera_info_camera_name, "Lab Camera");
        // Done applies the name typed into the info page, and the card list then shows it.
        info.findViewById(btn_done).performClick();
        assertTrue(until(() -> card("Lab Camera") != null));
        card("Lab Camera") // the new passcode connects without asking
                .findViewById(btn_camera_info).performClick();
        assertEquals("Lab Camera", text(dialog(mDashboard, "CameraInfoFragment"), edit_txt_camera_info_camera_name));
    }

    @Test
    public void passcodeDialogRecreatedWithTheDashboardClosesItself() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        card("Desk Camera").findViewById(btn_camera_info).performClick();
        dialog(mDashboard, "EnterPasscodeDialogFragment");
        mDashboard = mDashboardController.recreate().get(); // the camera and callback are not kept
        // Both conditions are checked against the recreated activity, since mDashboard now refers
        // to it.
        assertTrue(until(() -> mDashboard.getSupportFragmentManager().findFragmentByTag("EnterPasscodeDialogFragment") == null
                && card("Desk Camera") != null));
    }

    /**
     * With no favourites, the filter refuses to turn on and shows a hint. After one camera is
     * starred and an unseen camera is added as a favourite, the filter lists both, and the unseen
     * one shows as offline.
     */
    @Test
    public void favouritesAndClassroomFilter() throws Exception {
        openCameraTab(true);
        assertTrue(until(() -> card("Desk Camera") != null));
        View favourites = mDashboard.findViewById(btn_favorite_cameras);
        favourites.performClick();
        assertTrue(toastIs(R.string.make_camera_favorite));
        assertFalse(favourites.isSelected());

        card("Desk Camera").findViewById(btn_favorite_cameras).performClick();
        // A favourite that no scan finds, added straight to the database through the manager.
        app().favCameraMgr().setFavorite(new FavCamera("old-uuid", "02:00:00:00:00:99", "Old Camera"), true);
        favourites.performClick();
        assertTrue(until(() -> card("Old Camera") != null && card("Desk Camera") != null));
        assertEquals(app().getString(R.string.offline), text(card("Old Camera"), txt_camera_status));
        assertEquals(255, card("Desk Camera").findViewById(layout_root).getBackground().getAlpha()); // not faded with it
        // Turns the favourites filter off again, so the classroom filter below is tried alone.
        favourites.performClick();

        joinWiFi("OtherRoom", "02:00:00:00:00:02");
        mDashboard.findViewById(btn_filter).performClick();
        // The filter choices are in a popup window, reached through the shadow application's
        // latest one.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(radio_btn_in_my_classroom).performClick();
        assertTrue(until(() -> card("Desk Camera") == null));
        assertEquals(View.VISIBLE, mDashboard.findViewById(layout_no_cam_detected).getVisibility());
        mDashboard.findViewById(btn_filter).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(radio_btn_all_cam).performClick();
        assertTrue(until(() -> card("Desk Camera") != null));
    }

    /**
     * No remembered IP, so the USB camera is the camera the test relies on, and Play on its card
     * opens the camera screen.
     */
    @Test
    public void usbCameraAttachedAndListed() throws Exception {
        openCameraTab(false);
        String name = attachUsbCamera();
        assertTrue(until(() -> card(name) != null));
        card(name).findViewById(btn_play).performClick();
        assertTrue(starts(mDashboard, CameraScreenActivity.class));
    }

    /** The phone joins the camera's access point and reports it on its connectivity thread. */
    private static void joinCameraAp() {
        // Takes the first callback the shadow holds, assumed to be the setup's request for the
        // camera's network; with none registered, next() throws NoSuchElementException.
        ConnectivityManager.NetworkCallback joined =
                shadowOf(app().getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
        // Called from a new thread, as the platform calls it off the main thread, so the activity
        // has to hand the result to its main looper.
        new Thread(() -> joined.onAvailable(ShadowNetwork.newInstance(7))).start();
    }

    /**
     * Runs the whole setup: the classroom password, then the camera passcode. It ends with the
     * dashboard started and given the access point's SSID.
     */
    @Test
    public void accessPointSetupToItsEnd() throws Exception {
        ApModeActivity apMode = startApModeSetup().get();
        joinCameraAp();

        View wifiDialog = dialog(apMode, "ConnectToWiFiDialog");
        type(wifiDialog, editText2, "classpass");
        wifiDialog.findViewById(btn_next).performClick();
        View save = dialog(apMode, "SaveCameraDialog");
        type(save, edit_txt_passcode, "2468");
        joinWiFi("Classroom", "02:00:00:00:00:03"); // the phone back on the classroom Wi-Fi
        save.findViewById(btn_save).performClick();

        assertTrue(starts(apMode, DashboardActivity.class));
        // starts only peeked, so this takes the same dashboard intent and reads its extra.
        assertEquals("SDC650-650001", shadowOf(apMode).getNextStartedActivity().getStringExtra("extra_current_ap_mode_camera_ssid"));
    }

    @Test
    public void accessPointSetupLeftWithinTheSecondAfterTheCameraConnects() throws Exception {
        ActivityController<ApModeActivity> controller = startApModeSetup();
        joinCameraAp();
        String connected = app().getString(R.string.modal_camera_connect_success_msg); // the Wi-Fi dialog is due 1 s later
        // Waits for the success text in the connection dialog, which the main looper shows before
        // the Wi-Fi dialog's delayed step runs.
        assertTrue(until(() -> connected.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), txt_connection_status))));
        controller.pause().stop(); // Home: leaving with the camera's access point bound ends the setup
        // Lets the delayed step's second pass after the activity has stopped.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void accessPointSetupWithNoOtherWiFiInRangeKeepsItsWiFiDialogOnNext() throws Exception {
        ApModeActivity apMode = startApModeSetup(false).get();
        joinCameraAp();
        View wifiDialog = dialog(apMode, "ConnectToWiFiDialog"); // no network to choose
        type(wifiDialog, editText2, "classpass");
        wifiDialog.findViewById(btn_next).performClick();
        // With no network to choose, Next with a password keeps the Wi-Fi dialog shown.
        assertTrue(wifiDialog.isShown());
    }
}
