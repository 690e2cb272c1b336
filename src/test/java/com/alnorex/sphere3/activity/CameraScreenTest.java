package com.alnorex.sphere3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.RECORD_AUDIO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.ListPopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.IpCameraScanner;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.UsbCameraFactory;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WiFiCameraFactory;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.service.ScreenShareService;
import com.alnorex.sphere3.fragment.CameraSettingsFragment;
import com.alnorex.sphere3.fragment.DisplaySettingsFragment;
import com.alnorex.sphere3.fragment.RecordSettingsFragment;
import com.alnorex.sphere3.fragment.SettingsDialogFragment;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.widget.HorizontalListView;
import com.serenegiant.usb.USBMonitor;
import com.google.android.material.tabs.TabLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The camera screen as a user drives it, on the Wi-Fi camera stand-in or a USB camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private CameraStandIn mStandIn;
    private ActivityController<CameraScreenActivity> mController;
    private CameraScreenActivity mScreen;

    @Before
    public void setUp() throws Exception {
        AccountScreensTest.resetAccountSingletons(); // the prefs keep the first test's context
        ReflectionHelpers.setStaticField(CameraScreenSharedPref.class, "sInstance", null);
        mStandIn = new CameraStandIn("Desk Camera", "1234");
        for (int i = 0; ; i++) { // the stand-in's fixed ports may still be held by another run
            try {
                mStandIn.start();
                break;
            } catch (java.net.BindException e) {
                if (i == 100) throw e;
                try { mStandIn.stop(); } catch (NullPointerException partlyStarted) { }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        if (mScreen != null && !mScreen.isFinishing()) mScreen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        mStandIn.stop();
    }

    /** Idles the main looper until the condition holds or 5 s pass. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Finds and connects the stand-in as the camera list does, then opens the screen on it. */
    private CameraScreenActivity openOnWiFi() throws Exception {
        IpCameraScanner scanner = new IpCameraScanner(RuntimeEnvironment.getApplication());
        scanner.init(Collections.singletonList(InetAddress.getLoopbackAddress()));
        List<UPnPDevice> found = new ArrayList<>();
        scanner.scan((end, devices) -> { if (end) found.addAll(devices); });
        await(() -> !found.isEmpty());
        scanner.shutdown();
        WiFiCamera camera = WiFiCameraFactory.create(found.get(0));
        assertEquals(WirelessCamera.ConnectResult.SUCCESS, camera.connect("1234", new WirelessCamera.Listener() {
            public void onDisconnected(Throwable cause) { }
            public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response resp) { }
        }));
        CoreApplication.getsInstance().setCameraObject(DiscoveredCamera.create(camera, true));
        mController = Robolectric.buildActivity(CameraScreenActivity.class).setup();
        return mScreen = mController.get();
    }

    /** Attaches a document camera on USB, connects it through the USB monitor and opens the screen on it. */
    private CameraScreenActivity openOnUsb() throws Exception {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", CameraModel.U50.vendorID(), CameraModel.U50.productID(),
                0xEF, 2, 1, "Maker", "U50", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "0001"; }
                });
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        UsbCamera camera = UsbCameraFactory.create(CameraModel.U50);
        List<USBMonitor.UsbControlBlock> blocks = new ArrayList<>();
        USBMonitor monitor = new USBMonitor(RuntimeEnvironment.getApplication(), new USBMonitor.OnDeviceConnectListener() {
            public void onAttach(UsbDevice d) { }
            public void onDettach(UsbDevice d) { }
            public void onConnect(UsbDevice d, USBMonitor.UsbControlBlock block, boolean createNew) { blocks.add(block); }
            public void onDisconnect(UsbDevice d, USBMonitor.UsbControlBlock block) { }
            public void onCancel(UsbDevice d) { }
        });
        camera.setUsbMonitor(monitor);
        camera.setUsbDevice(device);
        assertTrue(camera.connectToUsbCamera());
        await(() -> !blocks.isEmpty());
        camera.setUsbControlBlock(blocks.get(0));
        CoreApplication.getsInstance().setCameraSettingsInfo(new CameraSettingsInfo(camera));
        CoreApplication.getsInstance().setCameraObject(DiscoveredCamera.create(camera, true));
        mController = Robolectric.buildActivity(CameraScreenActivity.class).setup();
        return mScreen = mController.get();
    }

    @Test
    public void opensOnAUsbCameraWithItsPreview() throws Exception {
        CameraScreenActivity screen = openOnUsb();
        UsbCamera camera = (UsbCamera) CoreApplication.getsInstance().getCameraObject().averCameraObj();
        await(() -> camera.getUSBCameraHandler() != null && camera.getUSBCameraHandler().isOpened());
        assertEquals(View.GONE, screen.findViewById(R.id.aver_video_player).getVisibility());
    }

    /** Taps a toolbar tool; the default toolbar is Freeze, Annotate, Screenshot, Record, Snipping, Focus, Splitscreen, Rotate. */
    static void tapTool(CameraScreenActivity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.layout_toolbar_item)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings dialog on the given tab (camera, display, record, advanced). */
    static SettingsDialogFragment openSettings(CameraScreenActivity screen, int tab) {
        screen.findViewById(R.id.img_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsDialogFragment settings = (SettingsDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("fragment_dialog_display");
        ((TabLayout) settings.getView().findViewById(R.id.layout_tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    static View settingsPage(SettingsDialogFragment settings, Class<?> page) {
        for (Fragment f : settings.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError(page + " not shown");
    }

    @Test
    public void snapshotIsSavedInTheImageFormatChosenInRecordSettings() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        SettingsDialogFragment settings = openSettings(screen, 2);
        settingsPage(settings, RecordSettingsFragment.class).findViewById(R.id.spinner_file_format_type).performClick();
        for (Fragment f : settings.getChildFragmentManager().getFragments()) {
            if (f instanceof RecordSettingsFragment) {
                ((ListPopupWindow) ReflectionHelpers.getField(f, "listPopupWindow")).performItemClick(1); // PNG
            }
        }
        settings.getView().findViewById(R.id.btn_settings_done).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Screen Capture");
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        tapTool(screen, 2);
        await(() -> folder.list() != null && folder.list().length == 1);
        File shot = folder.listFiles()[0];
        assertTrue(shot.getName().endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(shot.getPath()).getWidth() > 0);
    }

    @Test
    public void snipSavesTheCropWindowOfTheView() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        tapTool(screen, 4);
        View crop = screen.findViewById(R.id.cropImageView);
        screen.findViewById(R.id.btnCapture).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Screen Capture");
        await(() -> folder.list() != null && folder.list().length == 1);
        assertTrue(folder.listFiles()[0].getName().endsWith(".jpg"));
        File[] cut = screen.getCacheDir().listFiles((dir, name) -> name.startsWith("cropped"));
        assertEquals(crop.getWidth() / 2, BitmapFactory.decodeFile(cut[0].getPath()).getWidth());
    }

    static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void recordingStartsTheServiceAfterConsentAndStops() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO,
                READ_MEDIA_AUDIO, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000); // 4 GB free
        tapTool(screen, 3);
        View recordButton = latestPopup().findViewById(R.id.txt_recording);
        recordButton.performClick();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenShareService.class.getName(), start.getComponent().getClassName());
        assertEquals("START", start.getStringExtra("ACTION"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_record_timer).getVisibility());
        recordButton.performClick();
        assertEquals("STOP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("ACTION"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_record_timer).getVisibility());
    }

    @Test
    public void countDownTimerSetInItsDialogRunsOutWithTheAlertSound() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        ((Switch) settingsPage(openSettings(screen, 1), DisplaySettingsFragment.class).findViewById(R.id.switch_mode)).setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_count_down_timer).getVisibility());
        screen.findViewById(R.id.txt_count_down_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View timer = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TimerDialog")).getView();
        ((NumberPicker) timer.findViewById(R.id.minutes_picker)).setValue(0);
        ((NumberPicker) timer.findViewById(R.id.seconds_picker)).setValue(1); // 5 s
        timer.findViewById(R.id.btn_timer_save).performClick();
        TextView count = screen.findViewById(R.id.txt_count_down_timer);
        assertEquals("00:05", count.getText().toString());
        screen.findViewById(R.id.btn_timer_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("00:00", count.getText().toString());
        shadowOf(screen.soundPool).notifyResourceLoaded(R.raw.ariel, true);
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.ariel));
    }

    @Test
    public void freezeAndManualFocusReachTheCamera() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        WiFiCamera camera = (WiFiCamera) CoreApplication.getsInstance().getCameraObject().averCameraObj();
        tapTool(screen, 0);
        assertTrue(camera.sendGetFreezeCmd());
        tapTool(screen, 5);
        SeekBar focus = latestPopup().findViewById(R.id.focus_change_manual_seekbar);
        focus.setProgress(25);
        shadowOf(focus).getOnSeekBarChangeListener().onStopTrackingTouch(focus);
        assertEquals(150, camera.sendGetFocusPosCmd()); // a quarter of the stand-in's range 0..600
    }

    @Test
    public void brightnessChangedInCameraSettingsReachesTheCamera() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        WiFiCamera camera = (WiFiCamera) CoreApplication.getsInstance().getCameraObject().averCameraObj();
        SeekBar brightness = settingsPage(openSettings(screen, 0), CameraSettingsFragment.class).findViewById(R.id.seekbar_brightness);
        await(() -> shadowOf(brightness).getOnSeekBarChangeListener() != null);
        brightness.setProgress(100);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(255, camera.sendGetBrightnessCmd());
    }

    @Test
    public void toolbarShowsTheToolsChosenInDisplaySettings() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        SettingsDialogFragment settings = openSettings(screen, 1);
        View display = settingsPage(settings, DisplaySettingsFragment.class);
        display.findViewById(R.id.btn_record).performClick();
        display.findViewById(R.id.btn_rotate).performClick();
        settings.getView().findViewById(R.id.btn_settings_done).performClick();
        assertEquals(6, ((ViewGroup) screen.findViewById(R.id.layout_toolbar_item)).getChildCount());
        assertEquals(java.util.Arrays.asList("Freeze", "Annotate", "Screenshot", "Snipping", "Focus", "Splitscreen"),
                CameraScreenSharedPref.instance(screen).getToolBarSelectedItems());
    }

    /** The first entry the picker's grid shows. */
    static View firstInPicker(GridView grid) {
        return grid.getAdapter().getView(0, null, grid);
    }

    @Test
    public void splitScreenShowsALocalImageChosenInThePicker() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Screen Capture");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "board.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraScreenActivity screen = openOnWiFi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the tool's double-tap guard
        tapTool(screen, 6);
        View split = latestPopup();
        split.findViewById(R.id.img_splitscreen_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_dialog_display")).getView();
        GridView grid = picker.findViewById(R.id.grid_select_file);
        firstInPicker(grid).findViewById(R.id.imgview_select_thumbnail).performClick(); // the Screen Capture folder
        await(() -> "board.png".equals(((TextView) firstInPicker(grid).findViewById(R.id.edit_txt_camera_name)).getText().toString()));
        firstInPicker(grid).findViewById(R.id.imgview_select_thumbnail).performClick();
        picker.findViewById(R.id.btn_select_done).performClick();
        HorizontalListView list = split.findViewById(R.id.horizontal_file_listview);
        list.findViewById(R.id.checkBox).performClick();
        split.findViewById(R.id.img_splitscreen_done).performClick();
        ViewGroup files = screen.findViewById(R.id.layout_selected_files);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(1, files.getChildCount());
        assertTrue(((ImageView) files.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void opensOnAWiFiCameraWithItsStreamAndBattery() throws Exception {
        CameraScreenActivity screen = openOnWiFi();
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        View player = screen.findViewById(R.id.aver_video_player);
        assertSame(player, GSYVideoManager.instance().getPlayer());
        assertEquals("rtsp://127.0.0.1:8557/PSIA/Streaming/channels/2?videoCodecType=H.264",
                ReflectionHelpers.getField(player, "mUrl"));
        await(() -> screen.findViewById(R.id.img_battery).getVisibility() == View.VISIBLE);
    }
}
