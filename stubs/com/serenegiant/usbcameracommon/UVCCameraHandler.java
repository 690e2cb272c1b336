/*
 * Stand-in for the USB camera library's camera handler (com.serenegiant.usbcameracommon). The real
 * library is not served by any registry here and no camera hardware is present. This handler opens
 * and closes a USBMonitor control block, starts and stops a preview on a Surface without drawing
 * to it, hands out a plain grey frame of the preview size for a still capture, and keeps every
 * control value it is given so that reading it back returns what was last set. Only the members
 * the app calls.
 */
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UVCCameraHandler {
    /** setValue control for brightness. */
    public static final int CTRL_BRIGHTNESS = 0x80000001;
    /** setValue control for contrast. */
    public static final int CTRL_CONTRAST = 0x80000002;
    /** setImageFrequency control for the power line frequency. */
    public static final int CTRL_FREQUENCY = 0x80000400;

    /** First byte of a register 0x01 write that moves the focus; bytes 2 and 3 hold the position. */
    private static final int FOCUS_COMMAND = 0xC0;

    private final int mWidth;
    private final int mHeight;
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private Surface mPreviewSurface;
    private Bitmap mStill;
    private boolean mReleased;

    private final Map<Integer, byte[]> mRegisters = new HashMap<>();
    private final Map<Integer, byte[]> mParams = new HashMap<>();
    private final Map<Integer, Integer> mValues = new HashMap<>();
    private int mExposure;
    private int mExposureMode;
    private boolean mAutoFocus = true;
    private int mFocusPosition;

    private UVCCameraHandler(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @param cameraView  the view the preview is meant for, may be null
     * @param encoderType kept by the real library for recording; unused here
     * @param format      preview pixel format; unused here
     */
    public static UVCCameraHandler createHandler(Activity parent, CameraViewInterface cameraView,
            int encoderType, int width, int height, int format) {
        // The stub also ignores parent and cameraView, while the library's handler shows the
        // camera's frames in cameraView.
        return new UVCCameraHandler(width, height);
    }

    /**
     * Takes the camera that the control block has opened. A null or closed block leaves the
     * handler closed.
     */
    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (mReleased || ctrlBlock == null || ctrlBlock.isClosed()) {
            return;
        }
        mCtrlBlock = ctrlBlock;
    }

    public synchronized boolean isOpened() {
        return mCtrlBlock != null && !mCtrlBlock.isClosed();
    }

    /**
     * Stops the preview and lets the camera go. The control block stays open for the monitor.
     */
    public synchronized void close() {
        stopPreview();
        mCtrlBlock = null;
    }

    /**
     * Closes the camera; the handler cannot be opened again.
     */
    public synchronized void release() {
        close();
        mReleased = true;
    }

    /**
     * Starts the preview on the surface when the camera is open; nothing is drawn.
     */
    public synchronized void startPreview(Surface surface) {
        if (isOpened()) {
            mPreviewSurface = surface;
        }
    }

    public synchronized void stopPreview() {
        mPreviewSurface = null;
    }

    /**
     * Grabs a frame of the preview size while the camera is open; screenShotCapture returns it.
     */
    public synchronized void captureStill() {
        if (!isOpened()) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(mWidth, 1), Math.max(mHeight, 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        mStill = frame;
    }

    /**
     * @return the frame of the last captureStill, or null if none was taken.
     */
    public synchronized Bitmap screenShotCapture() {
        return mStill;
    }

    /**
     * Writes len bytes of data to the extension register; reading it back returns them.
     * @return the number of bytes written.
     */
    public synchronized int setUVCCtrl(byte[] data, byte register, int len) {
        int n = data == null ? 0 : Math.max(0, Math.min(len, data.length));
        byte[] stored = data == null ? new byte[0] : Arrays.copyOf(data, n);
        mRegisters.put((int) register, stored);
        if (register == 0x01 && n >= 4 && (stored[0] & 0xFF) == FOCUS_COMMAND) {
            mAutoFocus = false;
            mFocusPosition = (stored[2] & 0xFF) | ((stored[3] & 0xFF) << 8);
        }
        return n;
    }

    /**
     * Fills buffer with up to len bytes last written to the register, zeros past them.
     * @return buffer, or a new array of len bytes when buffer is null.
     */
    public synchronized byte[] getUVCCtrl(byte[] buffer, byte register, int len) {
        return readInto(buffer, len, mRegisters.get((int) register));
    }

    /**
     * Writes len bytes to the control chosen by value and index.
     * @return the number of bytes written.
     */
    public synchronized int setUVCCtrlParams(byte[] data, int value, int index, int len) {
        int n = data == null ? 0 : Math.max(0, Math.min(len, data.length));
        mParams.put(paramKey(value, index), data == null ? new byte[0] : Arrays.copyOf(data, n));
        return n;
    }

    /**
     * Fills buffer with the bytes last written to the control chosen by value and index.
     * @return the number of bytes filled.
     */
    public synchronized int getUVCCtrlParams(byte[] buffer, int value, int index, int len) {
        byte[] stored = mParams.get(paramKey(value, index));
        if (buffer == null || stored == null) {
            return 0;
        }
        readInto(buffer, len, stored);
        return Math.min(stored.length, Math.min(len, buffer.length));
    }

    /**
     * Sets a standard control such as CTRL_BRIGHTNESS or CTRL_CONTRAST.
     */
    public synchronized void setValue(int control, int value) {
        mValues.put(control, value);
    }

    public synchronized int getBrightness() {
        return valueOf(CTRL_BRIGHTNESS);
    }

    public synchronized int getContrast() {
        return valueOf(CTRL_CONTRAST);
    }

    public synchronized void setImageFrequency(int control, int value) {
        mValues.put(control, value);
    }

    public synchronized int getImageFrequency() {
        return valueOf(CTRL_FREQUENCY);
    }

    public synchronized void setExposure(int exposure) {
        mExposure = exposure;
    }

    public synchronized int getExposure() {
        return mExposure;
    }

    public synchronized void setExposureMode(int mode) {
        mExposureMode = mode;
    }

    public synchronized void setAutoFocus() {
        mAutoFocus = true;
    }

    /**
     * @return the position of the last manual focus command, 0 while focusing automatically.
     */
    public synchronized int getFocusPosition() {
        return mAutoFocus ? 0 : mFocusPosition;
    }

    /**
     * @return JSON {"formats":[{"size":["WxH", ...]}]} with the preview size first, or null while
     * the camera is closed.
     */
    public synchronized String getSupportedResolution() {
        if (!isOpened()) {
            return null;
        }
        String preview = mWidth + "x" + mHeight;
        StringBuilder sizes = new StringBuilder("\"" + preview + "\"");
        // The stub offers a fixed list whatever the device, unlike the library, which reads the
        // supported sizes from the camera's descriptors.
        for (String size : new String[] {"640x480", "1280x720", "1920x1080"}) {
            if (!size.equals(preview)) {
                sizes.append(",\"").append(size).append('"');
            }
        }
        return "{\"formats\":[{\"size\":[" + sizes + "]}]}";
    }

    private int valueOf(int control) {
        Integer value = mValues.get(control);
        return value == null ? 0 : value;
    }

    private static int paramKey(int value, int index) {
        return (value << 16) | (index & 0xFFFF);
    }

    private static byte[] readInto(byte[] buffer, int len, byte[] stored) {
        byte[] out = buffer != null ? buffer : new byte[Math.max(len, 0)];
        int n = Math.min(len, out.length);
        Arrays.fill(out, 0, Math.max(n, 0), (byte) 0);
        if (stored != null) {
            System.arraycopy(stored, 0, out, 0, Math.max(0, Math.min(n, stored.length)));
        }
        return out;
    }
}
