/*
 * Declares the control surface a USB-attached camera must offer. It covers wiring to the USB
 * monitor, control block, device and UVC camera handler from the serenegiant UVC library, plus
 * connecting and disconnecting. It also has getters and setters for image settings such as
 * resolution, exposure, brightness, contrast, focus and freeze, and queries for hotspot frequency,
 * firmware and update info. Every member is abstract, so behaviour, call order and error handling
 * all belong to the subclass that UsbCameraFactory returns.
 */
package com.alnorex.sphere3.camera.model;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.WiFiFrequency;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.util.LinkedHashSet;

public abstract class UsbCamera {
    public abstract String sendGetNetworkInterfaceCmd();

    /**
     * The control block, device, UVC handler and monitor each have a matching setter and getter on
     * this type.
     */
    public abstract void setUsbControlBlock(USBMonitor.UsbControlBlock cb);

    public abstract void setUsbDevice(UsbDevice usbDevice);

    public abstract void setUSBCameraHandler(UVCCameraHandler handler);

    public abstract boolean isCameraConnected();

    public abstract UsbDevice getUsbDevice();

    public abstract void captureScreenShot();

    public abstract Bitmap getScreenShot();

    public abstract String getFirmwareVersion();

    public abstract boolean connectToUsbCamera();

    public abstract void setCameraName(String name);

    public abstract CameraModel getCameraModel();

    public abstract void disconnect();

    public abstract String getCameraName();

    /**
     * A LinkedHashSet keeps the resolutions in insertion order with no duplicates.
     */
    public abstract LinkedHashSet<String> getCameraResolutionList();

    public abstract int getImageFrequency();

    public abstract void setFreeze(int freezeValue);

    public abstract String getResolution();

    public abstract void setResolution(String resolutionStr);

    public abstract void setImageFrequency(int index);

    public abstract USBMonitor.UsbControlBlock getUsbControlBlock();

    public abstract void setUsbMonitor(USBMonitor usbMonitor);

    public abstract UVCCameraHandler getUSBCameraHandler();

    public abstract USBMonitor getUsbMonitor();

    public abstract void setCameraMode(int index);

    public abstract void triggerUpdateInfoCommand();

    /**
     * Hotspot frequency uses the WiFiFrequency type for both setting and querying.
     */
    public abstract void sendHotSpotFrequency(WiFiFrequency wiFiFrequency);

    public abstract WiFiFrequency queryHotSpotFrequency();

    /**
     * Returns an int array for the given control type; its length and layout are defined by the
     * implementation.
     */
    public abstract int[] getRangeValues(int controlType);

    public abstract void setExposureMode(int i);

    public abstract void setExposure(int value);

    public abstract void setBrightness(int value);

    public abstract int getExposureMode();

    public abstract int getExposure();

    public abstract int getBrightness();

    public abstract void setContrast(int value);

    public abstract int getContrast();

    /**
     * Focus takes a byte command plus a value; the manual range and current position are read back
     * through the two getters below.
     */
    public abstract void setFocusCommand(byte focusCommand, int value);

    public abstract int[] getManualFocusRange();

    public abstract int getFocusPosition();

    public abstract void setAutoFocus();

    public abstract int[] getUpdateInfoDetails();

    /**
     * Returns nothing, so callers read any result through other getters.
     */
    public abstract void getSupportedCameraResolution();

    public abstract String[] getSupportedCameraModes();

    public abstract String getTailMacAddr();

}
