/*
 * Integer command codes for USB queries of the brightness, contrast and exposure ranges, numbered
 * 1 to 3.
 */
package com.alnorex.sphere3.camera.constant;

public class CameraCommands {
    public static final int USB_COMMAND_GET_BRIGHTNESS_RANGE = 0x0001;
    public static final int USB_COMMAND_GET_CONTRAST_RANGE = 0x0002;
    public static final int USB_COMMAND_GET_EXPOSURE_RANGE = 0x0003;
}
