/*
 * Holds shared camera constants: vendor ids, name and SSID prefixes for recognising cameras,
 * network addresses and a port, ping timing, default exposure, brightness and contrast values for
 * USB and Wi-Fi, mode display names, and a set of access-point camera addresses. That set is
 * filled once, when the class loads, by a static block that uses Guava's InetAddresses.forString,
 * which parses literal IP strings without any DNS lookup.
 */
package com.alnorex.sphere3.camera.constant;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

public class CameraConstant {
    // 2956 0xB8C
    public static final int SMART_VENDOR_ID = 0x0B8C;
    // 9588 0x2574
    public static final int AVER_VENDOR_ID = 0x2574;

    public static final String SMART_USB_DISPLAY_NAME_PREFIX = "SMART";
    public static final String AVER_DEVICE_NAME_PREFIX = "AVer";
    public static final String AVER_SSID_PREFIX = "AVer";
    public static final String AVER_P2P_SSID_PREFIX = "DIRECT-AVer";
    public static final String SMART_SDC_650_SSID_PREFIX = "SDC650";
    /**
     * Every SSID that starts with AVER_P2P_SSID_PREFIX or TEMP_AVER_M15W_P2P_SSID_PREFIX also
     * starts with this shorter prefix, so a check against it matches a wider set of names.
     */
    public static final String TEMP_AVER_P2P_SSID_PREFIX = "DIRECT-";
    public static final String TEMP_AVER_M15W_P2P_SSID_PREFIX = "DIRECT-M15W-";

    /**
     * The static block adds this address first to AP_MODE_CAMERA_IP_ADDRESS_SET.
     */
    public static final String WIFI_P2P_CAMERA_IP_ADDRESS = "192.168.49.1";

    public static final int AP_MODE_CAMERA_PORT = 9527;

    public static final int PING_INTERVAL = 4000; //ms
    public static final int CAMERA_ALIVE_COUNT = 3;

    /**
     * Here 1 means auto and 0 means manual, while UVC_EXPOSURE_MANUAL_MODE uses 1 for manual, so
     * the two encodings must not be mixed.
     */
    public static final int AUTO_EXPOSURE_MODE = 1;
    public static final int MANUAL_EXPOSURE_MODE = 0;

    // Just enable exposure value for UVC device
    public static final int UVC_EXPOSURE_MANUAL_MODE = 1;

    public static final int AUTO_EXPOSURE_VALUE_USB = 50;
    public static final int AUTO_EXPOSURE_VALUE_WIFI = 50;

    public static final int AUTO_BRIGHTNESS_VALUE_USB = 50;
    public static final int AUTO_BRIGHTNESS_VALUE_WIFI = 50;

    public static final int AUTO_CONTRAST_VALUE_USB = 50;
    public static final int AUTO_CONTRAST_VALUE_WIFI = 50;

    // Auto focus
    public static final int AUTO_FOCUS_VALUE = 0;
    /**
     * Freeze is sent as 1 and unfreeze as 0.
     */
    public static final int SET_FREEZE_VALUE = 1;
    public static final int SET_UNFREEZE_VALUE = 0;

    /**
     * An android_asset URL, so the PDF is read from the app's bundled assets, not from storage.
     */
    public static final String LOCAL_PRIVACY_POLICY_PDF_PATH = "file:///android_asset/privacy_policy/smart_sdc_650_privacy_policy_information.pdf";

    /**
     * The default USB frame size is 1920 by 1080.
     */
    public static final int USB_DEFAULT_WIDTH = 1920;
    public static final int USB_DEFAULT_HEIGHT = 1080;

    /**
     * Display Name of Camera in USBMode
     */
    public static final String MODE_TEXT = "Text";
    /**
     * CameraMode uses these strings as display names and as keys for fromDisplayName, so editing
     * one changes what that lookup accepts.
     */
    public static final String MODE_GRAPHICS = "Graphic";
    public static final String MODE_MACRO = "Macro";
    public static final String MODE_INFINITE = "Infinite";
    public static final String MODE_HIGH_QUALITY = "High Quality";
    public static final String MODE_NORMAL = "Normal Mode";
    public static final String MODE_MICROSCOPE = "Microscope";
    public static final String MODE_MOTION = "Motion";

    public static final Set<InetAddress> AP_MODE_CAMERA_IP_ADDRESS_SET = new LinkedHashSet<>();

    // SMART Sphere Documentation Camera SDC-650's SPEC
    public static boolean SMART_SDC_650_SPEC = true;

    static {
        // forString throws IllegalArgumentException on a malformed literal, which would make
        // loading this class fail.
        AP_MODE_CAMERA_IP_ADDRESS_SET.add(InetAddresses.forString(WIFI_P2P_CAMERA_IP_ADDRESS));
        AP_MODE_CAMERA_IP_ADDRESS_SET.add(InetAddresses.forString("192.168.1.10"));
        // AP IP on Android Hotspot Mode
        AP_MODE_CAMERA_IP_ADDRESS_SET.add(InetAddresses.forString("192.168.43.1"));
    }
}
