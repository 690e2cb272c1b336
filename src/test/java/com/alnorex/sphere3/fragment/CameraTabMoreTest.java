package com.alnorex.sphere3.fragment;

import static com.alnorex.sphere3.R.id.*;
import static com.alnorex.sphere3.fragment.CameraTabTest.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.ApModeActivity;
import com.alnorex.sphere3.camera.data.WiFiFrequency;
import com.alnorex.sphere3.camera.mgr.UpnpCameraScanner;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.dialog.YesOrNoDialog;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * More of the camera tab, driven with CameraTabTest's set-up and helpers: refresh and the no-network
 * alert, camera info of a USB and a Wi-Fi camera, and the access-point setup's failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTabMoreTest {
    private final CameraTabTest mTab = new CameraTabTest();

    @Before
    public void setUp() throws Exception {
        mTab.setUp();
        // Refresh rescans every source, UPnP too: its multicast search is kept from running.
        Field executor = UpnpCameraScanner.class.getDeclaredField("sDefaultExecutor");
        executor.setAccessible(true);
        // The new executor drops every command it is given. Because the field is static, it stays
        // in place for the rest of the process unless it is set again.
        executor.set(null, (Executor) command -> { });
    }

    @After
    public void tearDown() throws Exception {
        mTab.tearDown();
    }

    /** Like until, but lets at most ms of looper time pass. */
    private static boolean within(long ms, BooleanSupplier done) throws InterruptedException {
        // Each step idles 100 ms of looper time and sleeps 10 ms of real time for network threads.
        // With ms at 8000 that is at most 80 steps. The loop stops early once done holds.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(10);
        }
        // done is checked again after the loop, so the result reflects the final state even when
        // the time ran out.
        return done.getAsBoolean();
    }

    /** The retry or go-to-Wi-Fi-settings dialog that is up, or null. */
    private static YesOrNoDialog yesOrNo() {
        // The shadow keeps a record of dialogs even after they are dismissed, so only one that is
        // still showing counts.
        return (YesOrNoDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof YesOrNoDialog && d.isShowing()).findFirst().orElse(null);
    }

    @Test
    public void noNetworkAlertShowsAndRefreshRescans() throws Exception {
        mTab.mStandIn.stop(); // the remembered camera is off when the tab opens
        // A null active network makes the tab treat the phone as offline, which brings up the
        // alert checked next.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mTab.openCameraTab(true);
        assertEquals(app().getString(R.string.no_internet_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The supplier never holds, so this only passes 8 s of looper time.
        within(8000, () -> false); // its first scan finds nothing; the next is 30 s later
        assertNull(mTab.card("Desk Camera"));
        Thread.sleep(6500); // a rescan is refused within 6 s (real time) of the last scan
        // The camera comes back before refresh is pressed, so only the rescan that refresh starts
        // can find it.
        mTab.mStandIn.start();
        mTab.mDashboard.findViewById(btn_refresh).performClick();
        // Up to 5 s of looper time is allowed for the rescan to list the card.
        assertTrue(within(5000, () -> mTab.card("Desk Camera") != null));
    }

    @Test
    public void cameraInfoHotspotFrequencyOfUsbAndPasscodeOnOffOfWiFi() throws Exception {
        mTab.openCameraTab(true);
        String usb = attachUsbCamera();
        assertTrue(until(() -> mTab.card(usb) != null));
        mTab.card(usb).findViewById(btn_camera_info).performClick();
        View info = dialog(mTab.mDashboard, "CameraInfoFragment");
        // The hotspot frequency control is shown for this USB camera.
        Spinner freq = info.findViewById(spinner_camera_info_hotspot_freq);
        assertEquals(View.VISIBLE, freq.getVisibility());
        // This gets the USB camera's UVC handler from the camera manager's list. The wait below
        // reads the frequency control back through it.
        UVCCameraHandler handler = ((UsbCamera) app().cameraManager().getCameraList().stream()
                .filter(c -> c.type() == DiscoveredCamera.Type.USB).findFirst().get().averCameraObj()).getUSBCameraHandler();
        // The wait lasts until the handler exists and the spinner's tag has become the empty
        // string.
        assertTrue(until(() -> handler != null && "".equals(freq.getTag()))); // the camera's frequency is shown
        // The spinner is selected by the enum's ordinal, so the spinner's entries must follow
        // WiFiFrequency's order.
        freq.setSelection(WiFiFrequency.FREQ_5_GHZ.ordinal());
        assertTrue(until(() -> handler.getUVCCtrl(new byte[4], (byte) 0x01, 4)[1] == 1)); // and 5 GHz sent to it
        info.findViewById(btn_done).performClick();

        // A stored passcode lets the Wi-Fi camera connect without asking, so its info dialog opens
        // directly.
        app().cameraPasscodeMgr().setPasscode(CameraStandIn.UUID, CameraStandIn.MAC_ADDRESS, "1234");
        assertTrue(until(() -> mTab.card("Desk Camera") != null));
        mTab.card("Desk Camera").findViewById(btn_camera_info).performClick();
        TextView onOff = dialog(mTab.mDashboard, "CameraInfoFragment").findViewById(btn_camera_info_passcode_on_off);
        assertEquals(app().getString(R.string.camera_info_turn_passcode_off), onOff.getText().toString());
        // Turning the passcode off shows a toast, clears the stored passcode to "" and changes the
        // label to turning it on.
        onOff.performClick();
        assertTrue(mTab.toastIs(R.string.turned_off_camera_passcode_successfully));
        assertEquals("", app().cameraPasscodeMgr().query(CameraStandIn.UUID));
        assertEquals(app().getString(R.string.camera_info_turn_passcode), onOff.getText().toString());

        // With the passcode off, the same button asks for a new one through the passcode dialog.
        // Once the passcode is saved, the label changes back.
        onOff.performClick();
        View ask = dialog(mTab.mDashboard, "EnterPasscodeDialogFragment");
        type(ask, edit_txt_passcode, "2468");
        ask.findViewById(btn_next).performClick();
        assertTrue(mTab.toastIs(R.string.change_passcode_successfully));
        assertEquals("2468", app().cameraPasscodeMgr().query(CameraStandIn.UUID));
        assertEquals(app().getString(R.string.camera_info_turn_passcode_off), onOff.getText().toString());
    }

    @Test
    public void accessPointSetupRetriesThenSendsToWiFiSettings() throws Exception {
        ActivityController<ApModeActivity> controller = mTab.startApModeSetup();
        ApModeActivity apMode = controller.get();

        // The phone fails to join the camera's access point; the user tries again, and it joins.
        ShadowConnectivityManager connectivity = shadowOf(app().getSystemService(ConnectivityManager.class));
        // The callbacks registered so far are copied, so the retry's new callback can be found by
        // set difference. Iterating the live collection would not allow that.
        Set<NetworkCallback> first = new HashSet<>(connectivity.getNetworkCallbacks());
        // The join attempt is reported as failed, which brings up the dialog asking to retry.
        first.iterator().next().onUnavailable();
        assertTrue(until(() -> yesOrNo() != null));
        yesOrNo().findViewById(btn_yes).performClick();
        // Whatever callbacks remain after removing the first set were registered by the retry. The
        // first of them stands for the successful join.
        Set<NetworkCallback> again = new HashSet<>(connectivity.getNetworkCallbacks());
        again.removeAll(first);
        NetworkCallback joined = again.iterator().next();
        // The join is reported from another thread, as joinCameraAp does, and not from the main
        // looper.
        new Thread(() -> joined.onAvailable(ShadowNetwork.newInstance(7))).start();

        View wifiDialog = dialog(apMode, "ConnectToWiFiDialog");
        type(wifiDialog, editText2, "classpass");
        wifiDialog.findViewById(btn_next).performClick();
        // Saving starts the check that the phone has returned to the chosen network, which it has
        // not.
        dialog(apMode, "SaveCameraDialog").findViewById(btn_save).performClick();

        // The phone is not back on the classroom Wi-Fi: the user is sent to the Wi-Fi settings.
        assertTrue(until(() -> yesOrNo() != null));
        // Both format arguments are the classroom SSID.
        assertEquals(app().getString(R.string.wifi_change_msg, "Classroom", "Classroom"),
                ((TextView) yesOrNo().findViewById(txt_message)).getText().toString());
        yesOrNo().findViewById(btn_yes).performClick();
        // Yes opens the system Wi-Fi settings screen through its intent action.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(apMode).getNextStartedActivity().getAction());
        joinWiFi("Classroom", "02:00:00:00:00:03");
        // Stop, restart and resume replay returning from the settings. The phone is now on
        // Classroom, so the setup finishes its activity.
        controller.pause().stop().restart().resume(); // back from the settings
        assertTrue(apMode.isFinishing());
    }
}
