/*
 * Exercises CameraScreenActivity under Robolectric on two kinds of camera. One is a CameraStandIn
 * that listens on fixed local ports and is scanned and connected over the loopback address as a
 * Wi-Fi camera. The other is a shadow UsbDevice made to match a known model. Each test resets the
 * shared singletons and starts the CameraStandIn. It then opens the screen through open, which
 * puts the camera into CoreApplication as the camera list would. From there it drives the toolbar,
 * the settings dialog, the popups and the timers, idling the paused main looper as it goes. Camera
 * commands and file writes run off the main thread, so await and the polling loops mix looper
 * idling with real 20 ms sleeps until a condition holds. tearDown leaves any open screen before
 * stopping the CameraStandIn, so that its ports are freed.
 */
package com.alnorex.sphere3.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.*;
import android.hardware.usb.*;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.camera.mgr.IpCameraScanner;
import com.alnorex.sphere3.camera.mgr.UsbCameraScanner;
import com.alnorex.sphere3.camera.model.*;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.service.ScreenShareService;
import com.alnorex.sphere3.fragment.*;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.google.android.material.tabs.TabLayout;
import com.serenegiant.usb.USBMonitor;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.BindException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The camera screen as a user drives it, on the Wi-Fi camera stand-in or a USB camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Started in setUp and stopped in tearDown; tests can also stop and restart it to drop the
     * connection.
     */
    private CameraStandIn mStandIn;
    /**
     * Kept so that a test can recreate the same screen.
     */
    private ActivityController<CameraScreenActivity> mController;
    private CameraScreenActivity mScreen;

    @Before
    public void setUp() throws Exception {
        AccountScreensTest.resetAccountSingletons(); // the prefs keep the first test's context
        // CameraScreenSharedPref keeps a static instance too and is not in resetAccountSingletons'
        // list, so it is cleared here.
        ReflectionHelpers.setStaticField(CameraScreenSharedPref.class, "sInstance", null);
        // The second argument is the passcode that openOnWiFi gives to connect.
        mStandIn = new CameraStandIn("Desk Camera", "1234");
        for (int i = 0; ; i++) { // its fixed ports may still be held by another run
            // Up to 101 attempts 200 ms apart, about 20 s in all, before the BindException is
            // rethrown.
            try { mStandIn.start(); break; } catch (BindException e) { if (i == 100) throw e; Thread.sleep(200); }
        }
    }

    @After
    public void tearDown() {
        // Back closes a screen the test left open, and idle runs what that queued, before the
        // CameraStandIn goes away beneath it.
        if (mScreen != null && !mScreen.isFinishing()) mScreen.onBackPressed();
        idle();
        mStandIn.stop();
    }

    static File shots() {
        // Screenshots and snips are saved here; png() also seeds it for the split-screen picker.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Screen Capture");
    }

    static String savedShot() throws InterruptedException {
        // Exactly one file is expected, so the name returned is that of the shot just taken.
        await(() -> shots().list() != null && shots().list().length == 1);
        return shots().list()[0];
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // The main looper is paused, so posted work runs only when a test idles it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the looper's clock and runs every delayed message that falls due within the
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds; each one moves the main looper on 20 ms and sleeps 20 ms of real
        // time so other threads can progress, and the final assertTrue fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen as the camera list's connect does. */
    private CameraScreenActivity open(Object camera) {
        // The camera is put into CoreApplication before the screen is built, as the camera list
        // does before it opens the screen.
        CoreApplication.getsInstance().setCameraObject(DiscoveredCamera.create(camera, true));
        mController = Robolectric.buildActivity(CameraScreenActivity.class).setup();
        // Stored in mScreen so that tearDown and the helpers act on this screen.
        return mScreen = mController.get();
    }

    /** Finds the stand-in by IP 127.0.0.1, connects with its passcode and opens the screen. */
    private CameraScreenActivity openOnWiFi() throws Exception {
        // The scan is limited to the loopback address, where the CameraStandIn listens.
        IpCameraScanner scanner = new IpCameraScanner(app());
        scanner.init(Collections.singletonList(InetAddress.getLoopbackAddress()));
        List<UPnPDevice> found = new ArrayList<>();
        // Devices are collected only on the callback's final call, and await waits for at least
        // one before the scanner is shut down.
        scanner.scan((end, devices) -> { if (end) found.addAll(devices); });
        await(() -> !found.isEmpty());
        scanner.shutdown();
        // The first device found is turned into a WiFiCamera; connect must report SUCCESS with the
        // passcode set in setUp.
        WiFiCamera camera = WiFiCameraFactory.create(found.get(0));
        assertEquals(WirelessCamera.ConnectResult.SUCCESS, camera.connect("1234", new WirelessCamera.Listener() {
            public void onDisconnected(Throwable cause) { }
            public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response resp) { }
        }));
        return open(camera);
    }

    static WiFiCamera camera() {
        // Casts the current camera back to WiFiCamera so tests can read settings from the
        // CameraStandIn with get commands; it holds only after openOnWiFi.
        return (WiFiCamera) CoreApplication.getsInstance().getCameraObject().averCameraObj();
    }

    /** Taps a tool; the default toolbar is Freeze, Annotate, Screenshot, Record, Snipping, Focus, Splitscreen, Rotate. */
    void tapTool(int index) {
        ((ViewGroup) mScreen.findViewById(R.id.layout_toolbar_item)).getChildAt(index).performClick();
        // idle runs whatever the click posted, such as showing the tool's popup.
        idle();
    }

    static View latestPopup() {
        // The content of the most recent popup window, which after tapTool is the tapped tool's
        // options popup.
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    Fragment dialog(String tag) {
        return mScreen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the settings dialog on a tab: 0 camera, 1 display, 2 record, 3 advanced. */
    Fragment openSettings(int tab) {
        mScreen.findViewById(R.id.img_settings).performClick();
        // Settings open as a dialog fragment with the tag fragment_dialog_display; after the tab
        // is selected another idle is needed before its page is added.
        idle();
        Fragment settings = dialog("fragment_dialog_display");
        ((TabLayout) settings.getView().findViewById(R.id.layout_tabs)).getTabAt(tab).select();
        idle();
        // Picks the child fragment whose exact class sits at the tab's index in the array, so tab
        // 2 gives RecordSettingsFragment; get() fails if that page was not added.
        return settings.getChildFragmentManager().getFragments().stream().filter(f -> f.getClass() == new Class<?>[]{
                CameraSettingsFragment.class, DisplaySettingsFragment.class, RecordSettingsFragment.class, AdvanceSettingFragment.class}[tab]).findFirst().get();
    }

    void tapSettingsDone() {
        // The split-screen picker later uses the same fragment tag, which is how
        // openSplitScreenPicker finds it.
        dialog("fragment_dialog_display").getView().findViewById(R.id.btn_settings_done).performClick();
    }

    @Test
    public void opensOnAWiFiCameraWithItsStreamAndBattery() throws Exception {
        var screen = openOnWiFi();
        View player = screen.findViewById(R.id.aver_video_player);
        // Waits until GSYVideoManager's current player is this screen's player view, meaning the
        // stream has been handed to it.
        await(() -> GSYVideoManager.instance().getPlayer() == player);
        assertEquals("rtsp://127.0.0.1:8557/PSIA/Streaming/channels/2?videoCodecType=H.264",
                ReflectionHelpers.getField(player, "mUrl"));
        await(() -> screen.findViewById(R.id.img_battery).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensOnAUsbCameraWithItsPreview() throws Exception {
        // Built with the U50's vendor and product IDs and serial "0001" so that UsbCameraFactory
        // and the monitor treat it as that model.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", CameraModel.U50.vendorID(), CameraModel.U50.productID(),
                0xEF, 2, 1, "Maker", "U50", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "0001"; }
                });
        // The second argument grants the app permission for the device, so connecting needs no
        // permission prompt.
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        UsbCamera camera = UsbCameraFactory.create(CameraModel.U50);
        List<USBMonitor.UsbControlBlock> blocks = new ArrayList<>();
        // onConnect collects the control block that the monitor hands over when the camera
        // connects.
        camera.setUsbMonitor(new USBMonitor(app(), new USBMonitor.OnDeviceConnectListener() {
            public void onAttach(UsbDevice d) { }
            public void onDettach(UsbDevice d) { }
            public void onConnect(UsbDevice d, USBMonitor.UsbControlBlock block, boolean createNew) { blocks.add(block); }
            public void onDisconnect(UsbDevice d, USBMonitor.UsbControlBlock block) { }
            public void onCancel(UsbDevice d) { }
        }));
        camera.setUsbDevice(device);
        assertTrue(camera.connectToUsbCamera());
        // blocks.get(0) relies on onConnect having run during connectToUsbCamera.
        camera.setUsbControlBlock(blocks.get(0));
        // The screen also reads CameraSettingsInfo from CoreApplication, so it is set for this
        // camera before the screen opens.
        CoreApplication.getsInstance().setCameraSettingsInfo(new CameraSettingsInfo(camera));
        var screen = open(camera);
        // The preview counts as shown once the camera's USB handler exists and reports itself
        // open.
        await(() -> camera.getUSBCameraHandler() != null && camera.getUSBCameraHandler().isOpened());
    }

    @Test
    public void snapshotIsSavedWithTheCameraFrameInTheImageFormatChosenInRecordSettings() throws Exception {
        var screen = openOnWiFi();
        Fragment record = openSettings(2);
        // Clicking the format spinner opens the popup held in the fragment's private
        // listPopupWindow, which is read by reflection so item 1 can be chosen.
        record.getView().findViewById(R.id.spinner_file_format_type).performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(record, "listPopupWindow")).performItemClick(1); // PNG
        tapSettingsDone();
        // The screenshot tool is tapped only once a player exists, so the shot has a frame to
        // capture.
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        tapTool(2);
        assertTrue(savedShot().endsWith(".png"));
        // The camera's frame went into the picture at the size of the picture's frame layout.
        View frame = screen.findViewById(R.id.img_camera_view);
        View picture = screen.findViewById(R.id.layout_main_frame);
        // The frame view must match the picture layout's width and have a non-zero height.
        assertTrue(frame.getWidth() == picture.getWidth() && frame.getHeight() > 0);
    }

    @Test
    public void lastCaptureUploadsToTheDefaultDriveAndWithNoNetworkTheAlertShows() throws Exception {
        // With microsoftLogin as the default drive, a capture is also uploaded.
        SignInSharedPref.instance(app()).setDefaultDrive("microsoftLogin");
        openOnWiFi();
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        tapTool(2);
        // The upload is checked as a file with the saved shot's name under files/onedrive/AVer.
        File uploaded = new File(app().getFilesDir(), "onedrive/AVer/" + savedShot());
        await(uploaded::exists);

        idleFor(3); // the saved-shot note closes and the screenshot tool is free again
        // A null active network makes the next capture find no connection.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapTool(2);
        // Instead of uploading, the capture shows an alert whose message must be no_internet_msg.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.no_internet_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void snipSavesTheCropWindowOfTheView() throws Exception {
        var screen = openOnWiFi();
        await(() -> GSYVideoManager.instance().getPlayer() != null);
        // Tool 4 is Snipping, and its Capture button saves the crop window as a JPEG.
        tapTool(4);
        screen.findViewById(R.id.btnCapture).performClick();
        assertTrue(savedShot().endsWith(".jpg"));
        // The gallery copy is read back through MediaStore, which Robolectric fakes; check the cut itself.
        File[] cut = screen.getCacheDir().listFiles((dir, name) -> name.startsWith("cropped"));
        // The cut must be half as wide as the crop view.
        assertEquals(screen.findViewById(R.id.cropImageView).getWidth() / 2, BitmapFactory.decodeFile(cut[0].getPath()).getWidth());
    }

    @Test
    public void recordingStartsTheServiceAfterConsentAndStops() throws Exception {
        var screen = openOnWiFi();
        // Media, audio-recording and audio-settings permissions are granted beforehand so the
        // record tool does not stop to ask for them.
        shadowOf(app()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000); // 4 GB free
        // Tool 3 is Record; its popup holds the record button.
        tapTool(3);
        View recordButton = latestPopup().findViewById(R.id.txt_recording);
        recordButton.performClick();
        // Recording asks for consent through an activity started for a result; answering RESULT_OK
        // with an empty intent lets the service start.
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // ScreenShareService is started with ACTION "START", and the recording timer bar appears.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(new ComponentName(app(), ScreenShareService.class), start.getComponent());
        assertEquals("START", start.getStringExtra("ACTION"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_record_timer).getVisibility());
        // A second click on the same button sends "STOP" and hides the timer bar.
        recordButton.performClick();
        assertEquals("STOP", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_record_timer).getVisibility());
    }

    @Test
    public void countDownTimerSetInItsDialogRunsOutWithTheAlertSound() throws Exception {
        var screen = openOnWiFi();
        ((Switch) openSettings(1).getView().findViewById(R.id.switch_mode)).setChecked(true);
        // Turning on switch_mode in the display tab shows the count-down bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_count_down_timer).getVisibility());
        TextView count = screen.findViewById(R.id.txt_count_down_timer);
        // Tapping the count opens the TimerDialog fragment, which needs an idle before it exists.
        count.performClick();
        idle();
        View timer = dialog("TimerDialog").getView();
        ((NumberPicker) timer.findViewById(R.id.minutes_picker)).setValue(0);
        ((NumberPicker) timer.findViewById(R.id.seconds_picker)).setValue(1); // 5 s
        AccountScreensTest.shown(timer.findViewById(R.id.btn_timer_save)).performClick();
        // Saving shows the chosen time as mm:ss on the screen.
        assertEquals("00:05", count.getText().toString());
        // The count runs once btn_timer_pause is tapped, and six simulated seconds take it down to
        // 00:00.
        screen.findViewById(R.id.btn_timer_pause).performClick();
        idleFor(6);
        assertEquals("00:00", count.getText().toString());
        shadowOf(screen.soundPool).notifyResourceLoaded(R.raw.ariel, true); // the alert has loaded
        // wasResourcePlayed checks that the sound pool was asked to play the alert after it
        // reported the sound loaded.
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.ariel));
    }

    @Test
    public void freezeAndManualFocusReachTheCamera() throws Exception {
        openOnWiFi();
        // Tool 0 is Freeze, and the CameraStandIn then reports freeze as on.
        tapTool(0);
        assertTrue(camera().sendGetFreezeCmd());
        // Tool 5 is Focus; its popup holds the manual focus seek bar.
        tapTool(5);
        SeekBar focus = latestPopup().findViewById(R.id.focus_change_manual_seekbar);
        focus.setProgress(25);
        // onStopTrackingTouch is called by hand because setProgress alone does not end a drag, and
        // the value is sent when the drag ends.
        shadowOf(focus).getOnSeekBarChangeListener().onStopTrackingTouch(focus);
        for (int i = 0; i < 250 && camera().sendGetFocusPosCmd() != 150; i++) Thread.sleep(20); // written off the main thread
        assertEquals(150, camera().sendGetFocusPosCmd()); // a quarter of the stand-in's range 0..600
    }

    @Test
    public void brightnessChangedInCameraSettingsReachesTheCamera() throws Exception {
        var screen = openOnWiFi();
        View page = openSettings(0).getView();
        SeekBar brightness = page.findViewById(R.id.seekbar_brightness);
        // The seek bar's listener is attached some time after the page shows, so the test waits
        // for it before using it.
        await(() -> shadowOf(brightness).getOnSeekBarChangeListener() != null);
        brightness.requestRectangleOnScreen(new Rect(0, 0, brightness.getWidth(), brightness.getHeight()), true); // scrolled to
        Rect shown = new Rect();
        assertTrue(brightness.getGlobalVisibleRect(shown)); // within the dialog,
        assertEquals(brightness.getHeight(), shown.height()); // whole
        assertEquals(page.getWidth(), shown.width()); // and as wide as the page
        // As with focus, the value is sent when the drag ends, and the CameraStandIn must then
        // report 255.
        brightness.setProgress(100);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        for (int i = 0; i < 250 && camera().sendGetBrightnessCmd() != 255; i++) Thread.sleep(20); // written off the main thread
        assertEquals(255, camera().sendGetBrightnessCmd());
    }

    @Test
    public void toolbarShowsTheToolsChosenInDisplaySettings() throws Exception {
        var screen = openOnWiFi();
        View display = openSettings(1).getView();
        // Each tap takes that tool out of the toolbar.
        display.findViewById(R.id.btn_record).performClick();
        display.findViewById(R.id.btn_rotate).performClick();
        tapSettingsDone();
        ViewGroup toolbar = screen.findViewById(R.id.layout_toolbar_item);
        assertEquals(6, toolbar.getChildCount()); // Record and Rotate gone, the rest in their order:
        // With Record removed from index 3, Snipping moves up from index 4 to index 3.
        assertSame(ReflectionHelpers.getField(screen, "mSnippingImageView"), toolbar.getChildAt(3));
    }

    static View first(GridView grid, int id) {
        // Asks the adapter for a fresh view of position 0; clicks on it run the listeners the
        // adapter sets, without the grid having drawn.
        return grid.getAdapter().getView(0, null, grid).findViewById(id);
    }

    static void png(File folder, String name) throws IOException {
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // A blank 40 by 30 PNG is enough for the picker to list and decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens split screen and its file picker on the default drive. */
    View openSplitScreenPicker() {
        idleFor(2); // past the tool's double-tap guard
        // Tool 6 is Splitscreen; the add button in its popup opens the file picker dialog.
        tapTool(6);
        latestPopup().findViewById(R.id.img_splitscreen_add).performClick();
        idle();
        return dialog("fragment_dialog_display").getView();
    }

    @Test
    public void splitScreenShowsALocalImageChosenInThePicker() throws Exception {
        png(shots(), "board.png");
        var screen = openOnWiFi();
        shadowOf(app()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
        View picker = openSplitScreenPicker();
        View split = latestPopup();
        GridView grid = picker.findViewById(R.id.grid_select_file);
        // The first click opens the Screen Capture folder, and await waits until its listing puts
        // board.png in the first cell.
        first(grid, R.id.imgview_select_thumbnail).performClick(); // Screen Capture
        await(() -> "board.png".equals(((TextView) first(grid, R.id.edit_txt_camera_name)).getText().toString()));
        // The second click, now on a file, selects it.
        first(grid, R.id.imgview_select_thumbnail).performClick();
        picker.findViewById(R.id.btn_select_done).performClick();
        // The checkbox in the split popup's strip marks the file to show, and Done places it in
        // layout_selected_files.
        split.findViewById(R.id.horizontal_file_listview).findViewById(R.id.checkBox).performClick();
        split.findViewById(R.id.img_splitscreen_done).performClick();
        ViewGroup files = screen.findViewById(R.id.layout_selected_files);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(1, files.getChildCount());
        assertNotNull(((ImageView) files.getChildAt(0)).getDrawable());
    }

    @Test
    public void splitScreenPickerRecreatedWithTheScreenClosesItself() throws Exception {
        png(shots(), "board.png");
        openOnWiFi();
        shadowOf(app()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO);
        openSplitScreenPicker();
        mScreen = mController.recreate().get(); // its callbacks, list and presenter are not kept
        idle();
        assertNull(dialog("fragment_dialog_display"));
    }

    @Test
    public void splitScreenShowsTwoOneDriveImagesInTheStrip() throws Exception {
        // Files under files/onedrive are what the picker lists for the microsoftLogin drive, as
        // the grid count of 2 confirms.
        File drive = new File(app().getFilesDir(), "onedrive");
        png(drive, "board.png");
        png(drive, "notes.png");
        SignInSharedPref.instance(app()).setDefaultDrive("microsoftLogin");
        var screen = openOnWiFi();
        View picker = openSplitScreenPicker();
        View split = latestPopup();
        GridView grid = picker.findViewById(R.id.grid_select_file);
        // The drive listing loads in the background, so the count is awaited.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.imgview_select_thumbnail).performClick();
        }
        picker.findViewById(R.id.btn_select_done).performClick();
        // Strip cells are the children of the first child of horizontal_file_listview.
        ViewGroup row = (ViewGroup) ((ViewGroup) split.findViewById(R.id.horizontal_file_listview)).getChildAt(0);
        for (int i = 0; i < 2; i++) {
            row.getChildAt(i).findViewById(R.id.checkBox).performClick();
        }
        split.findViewById(R.id.img_splitscreen_done).performClick();
        ViewGroup files = screen.findViewById(R.id.layout_selected_files);
        assertEquals(2, files.getChildCount());
        // The two images are decoded in the background, so their drawables are awaited.
        await(() -> ((ImageView) files.getChildAt(0)).getDrawable() != null && ((ImageView) files.getChildAt(1)).getDrawable() != null);
    }

    /** Draws one stroke across the middle of the screen as a finger would. */
    void stroke() {
        View screen = mScreen.getWindow().getDecorView();
        // The event goes to the decor view so that the screen's own touch routing decides which
        // view draws.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The action codes DOWN 0, MOVE 2 and UP 1 put the points at x = 100, 140 and 120, all
            // at y = 150.
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + 20 * action, 150, 0));
        }
        idle();
    }

    @Test
    public void annotateDrawsWithPenAndHighlighterInTheirColoursErasesClearsAndTurnsWithRotate() throws Exception {
        var screen = openOnWiFi();
        // Tool 1 is Annotate; its popup's pen button opens a colour popup, which then becomes the
        // latest popup.
        tapTool(1);
        View options = latestPopup();
        options.findViewById(R.id.img_pen).performClick();
        latestPopup().findViewById(R.id.btnGreen).performClick();
        stroke();
        // The options popup reference was kept, so the highlighter is tapped there and not on the
        // colour popup.
        options.findViewById(R.id.img_highlighter).performClick();
        stroke();
        CustomDrawView draw = screen.findViewById(R.id.custom_draw_view);
        // The view's own list of paths, so the later size checks see the erase and clear act on
        // it.
        var paths = draw.getDrawPaths();
        assertEquals(2, paths.size());
        assertEquals(Color.GREEN, paths.get(0).paint.getColor());
        assertEquals(102, paths.get(1).paint.getAlpha()); // the highlighter shows through
        // The eraser tap removes one of the two paths.
        options.findViewById(R.id.img_eraser).performClick();
        assertEquals(1, paths.size());
        options.findViewById(R.id.txt_clear).performClick();
        // Clear asks for confirmation in a dialog before it empties the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_all).performClick();
        assertEquals(0, paths.size());
        idleFor(2); // past the tool's double-tap guard
        tapTool(7); // the live view and the drawing turn together
        assertEquals(90, ((AVerVideoPlayer) screen.findViewById(R.id.aver_video_player)).getRotationDegree().degree());
        assertEquals(90f, draw.getRotation(), 0);
    }

    @Test
    public void wiFiCameraBlinksOnLowBatteryTakesTheBitRateAndIsReconnectedAfterItDrops() throws Exception {
        mStandIn.setBattery(4, false); // red and flashing
        var screen = openOnWiFi();
        View battery = screen.findViewById(R.id.img_battery);
        // The blinking shows as an animation set on the battery icon.
        await(() -> battery.getAnimation() != null);

        // tab_high on the advanced tab makes the camera restart, during which mReconnectDialog is
        // shown; the value is then read back as the bit rate.
        openSettings(3).getView().findViewById(R.id.tab_high).performClick();
        tapSettingsDone();
        var reconnecting = (android.app.ProgressDialog) ReflectionHelpers.getField(screen, "mReconnectDialog");
        assertTrue(reconnecting.isShowing());
        await(() -> GSYVideoManager.instance().getPlayer() == null); // the stream stops while the camera restarts
        await(() -> camera().isConnected() && !reconnecting.isShowing());
        assertEquals(12, camera().sendGetBitRateCmd());
        await(() -> GSYVideoManager.instance().getPlayer() != null);

        // Stopping the CameraStandIn drops the link; the screen shows the reconnect dialog by
        // itself and hides it once the restarted camera connects.
        mStandIn.stop(); // the camera goes off and comes back
        await(reconnecting::isShowing);
        mStandIn.start();
        await(() -> camera().isConnected() && !reconnecting.isShowing());
        await(() -> GSYVideoManager.instance().getPlayer() != null);
    }

    @Test
    public void recordingPausesResumesMutesAndStopsWithTheHintWhenStorageRunsLow() throws Exception {
        var screen = openOnWiFi();
        shadowOf(app()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        tapTool(3);
        View options = latestPopup();
        options.findViewById(R.id.txt_recording).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The START service start is taken off the queue so that the next read sees PAUSE.
        shadowOf(app()).getNextStartedService(); // START
        TextView clock = screen.findViewById(R.id.txt_record_timer);
        View pause = options.findViewById(R.id.img_pause);
        pause.performClick();
        assertEquals("PAUSE", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        pause.performClick(); // resumed at once
        assertEquals("RESUME", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:05", clock.getText().toString()); // one clock, counting on
        pause.performClick();
        idleFor(3);
        assertEquals("00:05", clock.getText().toString()); // held while paused
        pause.performClick();
        // clearStartedServices drops the last RESUME so that the next read is the STOP caused by
        // low storage.
        shadowOf(app()).clearStartedServices();

        options.findViewById(R.id.img_mute).performClick();
        // The mute button mutes the microphone through AudioManager.
        assertTrue(app().getSystemService(android.media.AudioManager.class).isMicrophoneMute());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 100_000, 100_000); // 400 MB free
        idleFor(6); // past the next storage check, at ten seconds
        assertEquals("STOP", shadowOf(app()).getNextStartedService().getStringExtra("ACTION"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_record_timer).getVisibility());
        assertEquals(app().getString(R.string.recording_low_storage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void usbCameraTurnsWithRotateAndUnpluggingItLeavesTheScreen() throws Exception {
        CoreApplication app = CoreApplication.getsInstance();
        // A USB scan has the camera manager watch for attach broadcasts, and the idle that follows
        // lets it register.
        app.cameraManager().startScan(EnumSet.of(CameraManager.ScanIdx.USB), () -> { });
        idle(); // the camera list watches USB
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", CameraModel.SDC_650.vendorID(), CameraModel.SDC_650.productID(),
                0xEF, 2, 1, "Maker", "SDC-650", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "0001"; }
                });
        // The device is added to the shadow UsbManager with permission and then announced with the
        // attach broadcast.
        shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        await(() -> !app.cameraManager().getCameraList().isEmpty());
        DiscoveredCamera found = app.cameraManager().getCameraList().get(0);
        UsbCamera camera = (UsbCamera) found.averCameraObj();
        app.cameraManager().registerUsbConnectionListener(new UsbCameraScanner.ConnectionListener() { // as the camera list connects
            public void onUsbCameraConnect(UsbDevice d, USBMonitor.UsbControlBlock block) { camera.setUsbControlBlock(block); }
            public void onUsbCameraDisconnect(UsbDevice d, USBMonitor.UsbControlBlock block) { }
            public void onUsbCameraCancel(UsbDevice d) { }
        });
        idle();
        // The control block comes back through the listener registered above, so it is awaited.
        camera.connectToUsbCamera();
        await(() -> camera.getUsbControlBlock() != null);
        app.setCameraSettingsInfo(new CameraSettingsInfo(camera));
        app.setCameraObject(found);
        mScreen = Robolectric.buildActivity(CameraScreenActivity.class).setup().get();
        // Two simulated seconds pass the tool's double-tap guard before Rotate is tapped.
        idleFor(2);
        tapTool(7); // rotate
        assertEquals(90f, mScreen.findViewById(R.id.usb_camera_view).getRotation(), 0);

        // Removing the device and broadcasting the detach must make the screen finish by itself.
        shadowOf(app().getSystemService(UsbManager.class)).removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        await(mScreen::isFinishing);
    }
}
