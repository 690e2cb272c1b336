package com.alnorex.sphere3.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.alnorex.camerastandin.CameraStandIn;
import com.alnorex.sphere3.camera.data.BatteryStatus;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.mgr.IpCameraScanner;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WiFiCameraFactory;
import com.alnorex.sphere3.camera.model.WirelessCamera;
import com.alnorex.sphere3.camera.model.WirelessCamera.ConnectResult;
import com.alnorex.sphere3.camera.wireless.cmd.GetBatteryStsCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The Wi-Fi camera layer against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's CoreApplication is not in the build yet
public class WiFiCameraTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private CameraStandIn mStandIn;
    private WiFiCamera mCamera;

    @Before
    public void setUp() throws Exception {
        mStandIn = new CameraStandIn("Desk Camera", "1234");
        mStandIn.start();
    }

    @After
    public void tearDown() {
        if (mCamera != null) mCamera.disconnectAtUiThread();
        mStandIn.stop();
    }

    /** Scans 127.0.0.1 as a typed or remembered IP would be scanned. */
    private UPnPDevice discover() throws InterruptedException {
        IpCameraScanner scanner = new IpCameraScanner(RuntimeEnvironment.getApplication());
        scanner.init(Collections.singletonList(LOOPBACK));
        List<UPnPDevice> found = scan(scanner, Collections.emptySet());
        scanner.shutdown();
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** One IP scan to its end, leaving out the IPs UPnP has found, as the camera manager runs it. */
    private static List<UPnPDevice> scan(IpCameraScanner scanner, Set<InetAddress> upnpFound) throws InterruptedException {
        List<UPnPDevice> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // scan() reports whether the scan started, and the callback may arrive with partial
        // results first. Only the list delivered with endOfScan is kept, and it releases the
        // latch.
        assertTrue(scanner.scan((endOfScan, devices) -> {
            if (endOfScan) {
                found.addAll(devices);
                done.countDown();
            }
        }, upnpFound));
        // Callbacks may be posted to the main looper, so it is idled between sleeps. After up to
        // 500 × 20 ms (about ten seconds), the count check below fails if the scan never ended.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, done.getCount());
        return found;
    }

    /**
     * Stores the camera in mCamera so tearDown disconnects it.
     */
    private WiFiCamera connected(String passcode) throws InterruptedException {
        mCamera = WiFiCameraFactory.create(discover());
        assertEquals(ConnectResult.SUCCESS, mCamera.connect(passcode, new NoOpListener()));
        return mCamera;
    }

    @Test
    public void ipScannerFindsTheCameraWithItsNameAndModel() throws Exception {
        UPnPDevice device = discover();
        assertEquals(LOOPBACK, device.getIpAddress());
        assertEquals("Desk Camera", device.getFriendlyName());
        assertEquals(CameraModel.SDC_650, WiFiCameraFactory.create(device).cameraModel());
    }

    @Test
    public void aRememberedIpThatUpnpFoundEndsTheScanAndTheNextScanProbesIt() throws Exception {
        IpCameraScanner scanner = new IpCameraScanner(RuntimeEnvironment.getApplication());
        scanner.init(Collections.singletonList(LOOPBACK));
        // The remembered address is already in UPnP's found set, so the scan skips it, ends with
        // nothing found, and stops discovering.
        assertTrue(scan(scanner, Collections.singleton(LOOPBACK)).isEmpty());
        assertFalse(scanner.isDiscovering());
        // UPnP no longer sees the camera: the next scan probes the remembered IP and finds it.
        List<UPnPDevice> found = scan(scanner, Collections.emptySet());
        scanner.shutdown();
        assertEquals("Desk Camera", found.get(0).getFriendlyName());
    }

    @Test
    public void connectChecksThePasscode() throws Exception {
        mCamera = WiFiCameraFactory.create(discover());
        // A wrong passcode returns ERROR_PASSWORD and leaves the camera disconnected, so a retry
        // with the right passcode can still connect.
        assertEquals(ConnectResult.ERROR_PASSWORD, mCamera.connect("9999", new NoOpListener()));
        assertFalse(mCamera.isConnected());

        assertEquals(ConnectResult.SUCCESS, mCamera.connect("1234", new NoOpListener()));
        assertTrue(mCamera.isConnected());
        assertEquals("Desk Camera", mCamera.machineName());
        assertEquals(CameraStandIn.FIRMWARE_VERSION, mCamera.firmwareVersion());
        // A second connect on a connected camera is refused instead of reconnecting.
        assertEquals(ConnectResult.ERROR_ALREADY_CONNECTED, mCamera.connect("1234", new NoOpListener()));
        assertFalse(mCamera.changeIpAddress(LOOPBACK));
    }

    @Test
    public void settingsAreReadBack() throws Exception {
        WiFiCamera camera = connected("1234");
        // Entry 1 of the camera's resolution table is the one expected to read back as "1280x720".
        CameraResolution hd = camera.sendGetResolutionTableCmd().get(1);
        assertTrue(camera.sendSetResolutionCmd(hd));
        assertEquals("1280x720", camera.sendGetResolutionCmd().toString());
        assertTrue(camera.sendSetFocusPosCmd(420));
        assertEquals(420, camera.sendGetFocusPosCmd());
        assertTrue(camera.sendSetBitRateCmd(12));
        assertEquals(12, camera.sendGetBitRateCmd());

        // The new name and passcode are sent, then the UPnP config is updated, and passcode()
        // already reports the new value.
        assertTrue(camera.sendUpdateNameAndPasscodeCmd("Lab Camera", "5678"));
        assertTrue(camera.sendUpdateUpnpConfigCmd());
        assertEquals("5678", camera.passcode());
        camera.disconnectAtBackgroundThread(false);
        assertEquals(ConnectResult.ERROR_PASSWORD, camera.connect("1234", new NoOpListener()));
        assertEquals(ConnectResult.SUCCESS, camera.connect("5678", new NoOpListener()));
        assertEquals("Lab Camera", camera.machineName());
    }

    @Test
    public void batteryStatusReachesItsListenerAndALostCameraIsReported() throws Exception {
        // The battery is set before connecting, so the first poll reads red and not charging.
        mStandIn.setBattery(BatteryStatus.RED.respVal(), false);
        mCamera = WiFiCameraFactory.create(discover());
        CountDownLatch lost = new CountDownLatch(1);
        mCamera.connect("1234", new NoOpListener() {
            @Override
            public void onDisconnected(Throwable cause) {
                lost.countDown();
            }
        });
        AtomicReference<GetBatteryStsCmd.Response> battery = new AtomicReference<>();
        CountDownLatch got = new CountDownLatch(1);
        // Each battery response is handed to this callback; the test waits up to five seconds for
        // the first one.
        mCamera.startSendingGetBatteryStsCmd(0, 60000, resp -> {
            battery.set(resp);
            got.countDown();
        });
        assertTrue(got.await(5, TimeUnit.SECONDS));
        assertEquals(BatteryStatus.RED, battery.get().batteryStatus);
        assertFalse(battery.get().charging);

        mStandIn.stop();
        assertTrue(lost.await(5, TimeUnit.SECONDS));
        assertFalse(mCamera.isConnected());
        mStandIn.start();
    }

    @Test
    public void upnpDeviceReadsReplyAndDescriptionAndRejectsMalformedOnes() throws Exception {
        // Builds a device from a discovery reply. Location comes from the Location header, and the
        // UUID is the text between "uuid:" and "::" in USN, giving "abc-1".
        UPnPDevice device = new UPnPDevice(LOOPBACK, "HTTP/1.1 200 OK\r\n"
                + "Location: http://127.0.0.1/SDC-650.xml\r\n"
                + "USN: uuid:abc-1::urn:smart.com:device:WirelessDocCam:1\r\n\r\n");
        assertEquals("http://127.0.0.1/SDC-650.xml", device.getLocation());
        assertEquals("abc-1", device.getUUID());

        // The description then overrides the UUID from its UDN, giving "abc-2". The SSID nested in
        // the service list is not taken as the device's, so getSSID() stays null.
        device.update("<root><device><friendlyName>Room 5</friendlyName><modelName>SDC-650</modelName>"
                + "<UDN>uuid:abc-2</UDN><macAddress>02:00:00:00:00:05</macAddress>"
                + "<serviceList><service><SSID>inner</SSID></service></serviceList>"
                + "<currentConnectedIP>127.0.0.9</currentConnectedIP></device></root>");
        assertEquals("Room 5", device.getFriendlyName());
        assertEquals("abc-2", device.getUUID());
        assertEquals("02:00:00:00:00:05", device.getMacAddress());
        assertNull(device.getSSID());
        assertEquals("127.0.0.9", device.getCurrentConnectedIP());

        // A description missing required fields, or one that is not a camera description, throws.
        // The name read earlier is kept.
        assertThrows(Exception.class, () -> device.update("<root><device><friendlyName>x</friendlyName></device></root>"));
        assertThrows(Exception.class, () -> device.update("<html><body>not a camera"));
        assertEquals("Room 5", device.getFriendlyName());
        // An empty reply gives a null location rather than an exception.
        assertNull(new UPnPDevice(LOOPBACK, "").getLocation());
    }

    /**
     * A listener that ignores every callback; the battery test overrides onDisconnected to catch
     * connection loss.
     */
    private static class NoOpListener implements WirelessCamera.Listener {
        @Override
        public void onDisconnected(Throwable cause) {
        }

        @Override
        public void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response resp) {
        }
    }
}
