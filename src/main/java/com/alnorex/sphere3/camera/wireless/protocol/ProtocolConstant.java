/*
 * Holds shared protocol settings as interface fields, which are implicitly public static final.
 * They cover the port, role and mode codes, buffer limits, password-check inputs, bitrate bounds
 * and the Wi-Fi configuration templates that ProtocolFieldUtil fills with String.format.
 */
package com.alnorex.sphere3.camera.wireless.protocol;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;

public interface ProtocolConstant
{
    int SOCKET_PORT                     = 9527;
    
    int ROLE_ADMIN                      = 1;
    int ROLE_NORMAL_ACCESS              = 0;
    int ROLE_RD                         = -1;

    int PROTOCOL_VERSION_STATION_MODE = 101;
    int PROTOCOL_VERSION_AP_MODE = 102;
    
    int MAX_FILE_PATH_LEN = 255;
    /**
     * 255 plus one byte for a terminating zero, so 256.
     */
    int MAX_FILE_PATH_LEN_PLUS_NULL_TERM = MAX_FILE_PATH_LEN + 1;
    int MAX_SIZE_OF_FREAD = 65535; // 65535 bytes 
    
    int CONF_PATH_OF_USB_MODE = 0;
    int CONF_PATH_OF_WIFI_MODE = 1;
    int CONF_PATH_OF_MIRACAST_MODE = 2;
    int CONF_PATH_OF_AP_MODE = 3;
    
    int PASSWORD_ALGORITHM_RC_BASED = 1;
    
    /**
     * This is the same text that ProtocolFieldUtil.generatePasswordDataBuf encrypts; its 24 ASCII
     * bytes fill the end of the 64-byte password packet.
     */
    String PASSWORD_CHECK_ENCRYPTED_DATA = "AVer-Information-PPD-WDC";
    String PASSWORD_CHECK_ADMIN_PWD = "admin";
    int PASSCODE_MIN_LEN = 4;
    
    String DEFAULT_AP_MODE_CAMERA_IP    =  "192.168.49.1";
    /**
     * Guava parses the literal without a name lookup. A literal it cannot parse would throw
     * IllegalArgumentException when the interface initializes.
     */
    InetAddress DEFAULT_AP_MODE_CAMERA_IP_ADDR = 
            InetAddresses.forString(DEFAULT_AP_MODE_CAMERA_IP);
    
    /**
     * Bitrate bounds; the LOW, MID and HIGH presets below (4, 8 and 12) lie between them.
     */
    int MIN_BITRATE = 0;
    int MAX_BITRATE = 13;
    
    int LOW_BIT_RATE = 4;
    int MID_BIT_RATE = 8;
    int HIGH_BIT_RATE = 12;
    
    /**
     * %1$s takes the SSID. The open-network template sets key_mgmt=NONE, while the WPA-PSK
     * template adds %2$s for the passphrase.
     */
    String WIFI_CONF_FILE_FOR_OPEN_NETWORK = 
            "ctrl_interface=/var/run/wpa_supplicant\n" +
            "eapol_version=1\n" +
            "ap_scan=1\n" +
            "fast_reauth=1\n" +
            "update_config=1\n" +
            "network={\n" +
            "    ssid=\"%1$s\"\n" +
            "    key_mgmt=NONE\n" +
            "}";
    
    String WIFI_CONF_FILE_FOR_WPA_PSK_NETWORK = 
            "ctrl_interface=/var/run/wpa_supplicant\n" +
            "eapol_version=1\n" +
            "ap_scan=1\n" +
            "fast_reauth=1\n" +
            "update_config=1\n" +
            "network={\n" +
            "    ssid=\"%1$s\"\n" +
            "    key_mgmt=WPA-PSK\n" +
            "    psk=\"%2$s\"\n" +
            "}";
    
    String FILE_PATH_FOR_CONFIG_WIFI = "/tmp/wpa_supplicant.conf";
    String FILE_PATH_FOR_WIFI_CAM_CONFIG = "/mnt/nand/w30c/WDCNetAccess.conf";
}
