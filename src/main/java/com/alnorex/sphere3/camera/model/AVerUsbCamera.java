/*
 * Adapts a USB video-class camera to the UsbCamera interface. It keeps the USB monitor, device,
 * control block and UVCCameraHandler passed in through setters, and turns picture settings, focus,
 * modes, ranges and network queries into vendor control transfers. The byte layout of each
 * transfer depends on the CameraModel given to the constructor, so most methods branch on the
 * model before touching the handler. Status comes from polling: triggerUpdateInfoCommand reads a
 * 48-byte block once, then sendPingCommand schedules a main-looper runnable that rereads and
 * broadcasts it every PING_INTERVAL until disconnect removes it. The handler must be set before
 * use; setCameraMode and the hot-spot and network queries call it without a null check.
 */
package com.alnorex.sphere3.camera.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.WiFiFrequency;
import com.alnorex.sphere3.core.CoreApplication;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: Implement all use cases on AVer camera.
 */


public class AVerUsbCamera extends UsbCamera {

    public static final String TAG = AVerUsbCamera.class.getSimpleName();
    /**
     * Set to true in connectToUsbCamera as soon as permission is requested, not when it is
     * granted; cleared only by disconnect, and only when an open handler is closed.
     */
    private boolean isCameraConnected;
    private String mTailMacAddr;
    /**
     * Latest 48-byte status block, each byte stored unsigned (0 to 255); filled by getUpdateInfo
     * and getSupportedCameraModes and returned by reference from getUpdateInfoDetails.
     */
    private int[] updateInfo = new int[48];
    /**
     * Created lazily on the main looper by sendPingCommand; stays null until polling has started
     * once, which is why disconnect checks it.
     */
    private Handler mPingCommandHandler;
    /**
     * Insertion-ordered set, so duplicate sizes reported by several formats appear once, in
     * first-seen order.
     */
    private LinkedHashSet<String> mResolutionList;
    private String mCameraName;
    private USBMonitor mUsbMonitor;
    private UsbDevice mUsbDevice;
    private USBMonitor.UsbControlBlock mUsbControlBlock;
    private CameraModel mCameraModel;
    /**
     * Only ever set through setResolution; nothing in this class reads it back from the device.
     */
    private String mCurrentResolution;
    private UVCCameraHandler mUvcCameraHandler;

    /**
     * Filled one second after captureScreenShot by a delayed callback; stays null or holds the
     * previous image until then.
     */
    private Bitmap mScreenShotBitmap;
    /**
     * Last 25% exposure step sent to a U50 (16, 32, 48 or 64); starts at 0 so the first in-range
     * request is always sent.
     */
    private int exposureStepValue = 0;

    /**
     * The model is fixed for the object's lifetime and picks the command layout used by every
     * later call.
     */
    public AVerUsbCamera(CameraModel cameraModel) {
        this.mCameraModel = cameraModel;
        mResolutionList = new LinkedHashSet<>();
        mCurrentResolution = "";
    }

    /**
     * Connect to a USB camera device.
     * @return true if attempt was successful, false otherwise.
     */
    @Override
    public boolean connectToUsbCamera() {
        // Both the device and the monitor must have been set through their setters, otherwise
        // nothing is requested and false comes back.
        if(mUsbDevice != null && mUsbMonitor != null) {
            Log.d(TAG, "Usb camera connected");
            // The flag is raised before the permission answer is known, so isCameraConnected can
            // report true even if permission is later refused.
            isCameraConnected = true;
            // Returns whatever USBMonitor.requestPermission returns; the outcome of the request
            // itself arrives later through the monitor.
            return mUsbMonitor.requestPermission(mUsbDevice);
        }
        return false;
    }

    @Override
    public void setUsbMonitor(USBMonitor usbMonitor) {
        mUsbMonitor = usbMonitor;
    }

    @Override
    public USBMonitor getUsbMonitor() {
        return mUsbMonitor;
    }

    @Override
    public void setUsbDevice(UsbDevice usbDevice) {
        mUsbDevice = usbDevice;
    }

    @Override
    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    @Override
    public CameraModel getCameraModel() {
        Log.d(TAG, "Camera model = " + mCameraModel);
        return mCameraModel;
    }

    @Override
    public void setUsbControlBlock(USBMonitor.UsbControlBlock usbControlBlock) {
        mUsbControlBlock = usbControlBlock;
    }

    @Override
    public USBMonitor.UsbControlBlock getUsbControlBlock() {
        return mUsbControlBlock;
    }

    @Override
    public void setUSBCameraHandler(UVCCameraHandler uvcCameraHandler) {
        mUvcCameraHandler = uvcCameraHandler;
    }

    @Override
    public UVCCameraHandler getUSBCameraHandler() {
        return mUvcCameraHandler;
    }

    /**
     * Disconnect from camera device.
     */
    @Override
    public void disconnect() {
        // Closing happens only for an open handler; a handler that was never opened leaves
        // isCameraConnected unchanged.
        if (mUvcCameraHandler != null)
            if (mUvcCameraHandler.isOpened()) {
                isCameraConnected = false;
                mUvcCameraHandler.close();
            }
        // Removing the pending runnable ends the self-rescheduling poll chain started by
        // sendPingCommand.
        if (mPingCommandHandler != null) {
            mPingCommandHandler.removeCallbacks(sendPingEveryInterval);
        }
    }

    /**
     * Set brightness on a camera.
     * @param brightness
     */
    @Override
    public void setBrightness(final int brightness) {
        // Without a handler the call does nothing and no error is reported.
        if (mUvcCameraHandler != null) {

            // These four models take a four-byte command on register 0x01 with the value cast to
            // one byte, so values above 255 wrap (256 becomes 0).
            if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                    || mCameraModel.equals(CameraModel.M15W) || mCameraModel.equals(CameraModel.M70W)) {
                byte data[] =  {(byte)0xAB, (byte)0x02, (byte)brightness, (byte)0x00};
                mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
            }

            else if (mCameraModel.equals(CameraModel.U50)) {
                // U50 brightness is sent as a little-endian 16-bit value in the first two bytes;
                // the rest stay zero.
                byte data[] = new byte[4];
                data[0] = (byte)brightness;
                data[1] = (byte)0;
                data[2] = (byte)0;
                data[3] = (byte)0;

                // Fills the high byte for negative values so the pair reads as a two's-complement
                // number: -10 gives bytes 0xF6, 0xFF, and 10 gives 0x0A, 0x00.
                if(brightness < 0) {
                   data[1] = (byte)255;
                }
                // The read right after the write uses the same selector pair; its result is not
                // used.
                mUvcCameraHandler.setUVCCtrlParams(data, 0x0200, 0x0300, data.length);

                byte result[] = new byte[4];
                mUvcCameraHandler.getUVCCtrlParams(result, 0x0200, 0x0300, result.length);

            } else {
                // Other models go through the handler's generic setValue with a fixed first
                // argument.
                mUvcCameraHandler.setValue(-2147483647, brightness);
            }

        }
    }

    /**
     * Get brightness of a camera.
     * @return
     */
    @Override
    public int getBrightness() {

        // Reads the value from the handler twice, once for the log and once for the return; with
        // no handler it returns 0.
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "Brightness = " + mUvcCameraHandler.getBrightness());
            return mUvcCameraHandler.getBrightness();
        }
        return 0;
    }

    /**
     * Set contrast value on a camera.
     * @param contrast
     */
    @Override
    public void setContrast(final int contrast) {
        // Same three-way split as setBrightness, but with its own command byte for the four-model
        // group and its own selector for U50.
        if (mUvcCameraHandler != null) {

            if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                    || mCameraModel.equals(CameraModel.M15W) || mCameraModel.equals(CameraModel.M70W)) {
                byte data[] = {(byte)0xAC, (byte)0x02, (byte)contrast, (byte)0x00};
                mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
            }

            else if (mCameraModel.equals(CameraModel.U50)) {
                // Only the low byte carries the value; unlike brightness there is no sign byte, so
                // 200 becomes 0xC8 and -1 becomes 0xFF with a zero high byte.
                byte data[] = new byte[4];
                data[0] = (byte)contrast;
                data[1] = (byte)0;
                data[2] = (byte)0;
                data[3] = (byte)0;
                mUvcCameraHandler.setUVCCtrlParams(data, 0x0300, 0x0300, data.length);

                byte result[] = new byte[4];
                mUvcCameraHandler.getUVCCtrlParams(result, 0x0300, 0x0300, result.length);

            } else {
                // Same generic path as brightness, with a different fixed first argument.
                mUvcCameraHandler.setValue(-2147483646, contrast);
            }

        }
    }

    /**
     * Get contrast value from a camera.
     * @return
     */
    @Override
    public int getContrast() {
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "Contrast = " + mUvcCameraHandler.getContrast());
            return mUvcCameraHandler.getContrast();
        }
        return 0;
    }

    /**
     * Set auto focus back on a camera.
     */
    @Override
    public void setAutoFocus() {
        if (mUvcCameraHandler != null) {

            if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                    || mCameraModel.equals(CameraModel.M15W) || mCameraModel.equals(CameraModel.M70W)) {
                sendWriteRegCommand(new byte[] {}, (byte)0x01, false);
            }

            else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
                sendWriteRegCommand(new byte[] {}, (byte)0x06, false);
            }

            // U50
            else if (mCameraModel.equals(CameraModel.U50)) {
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
                sendWriteRegCommand(new byte[] {}, (byte)0x02, true);
            }

            else {
                // Models outside the listed ones use the handler's own auto-focus call.
                mUvcCameraHandler.setAutoFocus();
            }

        } else {
            Log.d(TAG, "mUvcCameraHandler is null");
        }
    }

    /**
     * Set the exposure value on a camera.
     * @param exposure
     */
    @Override
    public void setExposure(final int exposure) {
        // Without a handler nothing is sent.
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "setExposure value: " + exposure);

            // The exposure value becomes the last byte of the four-byte command, cast to one byte.
            if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                    || mCameraModel.equals(CameraModel.M15W) || mCameraModel.equals(CameraModel.M70W)) {
                byte data[] = {(byte)0xB2, (byte)0x03, (byte)0x02, (byte)exposure};
                mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
            }
            else if (mCameraModel.equals(CameraModel.U50)) {
                byte value[] = {};

                // Maps the 0 to 100 input onto four steps: 30 gives 32 and 80 gives 64. Values
                // below 0 or above 100 leave it at 0.
                int steppedExposureValue = 0;

                if(exposure >= 0 && exposure < 25) {
                    steppedExposureValue = 16;
                } else if(exposure >= 25 && exposure < 50) {
                    steppedExposureValue = 32;
                } else if(exposure >= 50 && exposure < 75) {
                    steppedExposureValue = 48;
                } else if(exposure >= 75 && exposure <= 100) {
                    steppedExposureValue = 64;
                }

                // Send exposure value only when it moves to another 25% step
                if(exposureStepValue == steppedExposureValue)
                {
                    return;
                }

                int exposureBitSignCheck = 0;
                if(steppedExposureValue < exposureStepValue) {  // lowering the exposure
                    exposureBitSignCheck = (byte)0x80;
                }
                // Updating the step before sending means a repeat call within the same 25% band
                // (for example 30, then 40) returns early and sends nothing.
                exposureStepValue = steppedExposureValue;

                mUvcCameraHandler.setUVCCtrlParams(value, 0x0200, 0x0400, value.length);
                byte result[] = new byte[5];

                mUvcCameraHandler.getUVCCtrlParams(result, 0x0200, 0x0400, result.length);

                byte value2[] = {};
                mUvcCameraHandler.setUVCCtrlParams(value2, 0x0200, 0x0400, value2.length);
                byte result2[] = new byte[5];
                mUvcCameraHandler.getUVCCtrlParams(result2, 0x0200, 0x0400, result2.length);
            }

            // U70+
            else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
                // U70_PLUS sends a payload chosen by the helper below, then reads five bytes back
                // on the same selector pair.
                byte value[] = constructByteDataForU70(exposure);

                mUvcCameraHandler.setUVCCtrlParams(value, 0x0400, 0x0100, value.length);
                byte result[] = new byte[5];
                mUvcCameraHandler.getUVCCtrlParams(result, 0x0400, 0x0100, result.length);
            }

            else {
                // The input goes in the most significant byte and 2 in the next, so exposure 10
                // packs big-endian to 0x0A020000 (167903232).
                byte[] exposureValue = {(byte)exposure, (byte)2, (byte)0, (byte)0};
                int expValue = ByteBuffer.wrap(exposureValue).getInt();
                Log.d(TAG, "Exposure value = " + expValue);
                mUvcCameraHandler.setExposure(expValue);
                // The read-back value is only logged.
                int value = mUvcCameraHandler.getExposure();
                Log.d(TAG, "setExposure value = " + value);
            }

        }
    }

    /**
     * Construct Byte data for U70
     * @param exposure
     * @return
     */
    private byte[] constructByteDataForU70(int exposure) {
        if(exposure > 0 && exposure < 8) {
            return new byte[] {};
        } else if(exposure >= 8 && exposure < 16) {
            return new byte[] {};
        } else if(exposure >= 16 && exposure < 24) {
            return new byte[] {};
        } else if(exposure >= 24 && exposure < 32) {
            return new byte[] {};
        } else if(exposure >= 32 && exposure < 40) {
            return new byte[] {};
        } else if(exposure >= 40 && exposure < 48) {
            return new byte[] {};
        } else if(exposure >= 48 && exposure < 56) {
            return new byte[] {};
        } else if(exposure >= 56 && exposure < 64) {
            return new byte[] {};
        } else if(exposure >= 64 && exposure < 72) {
            return new byte[] {};
        } else if(exposure >= 72 && exposure < 80) {
            return new byte[] {};
        } else if(exposure >= 80 && exposure <= 88) {
            return new byte[] {};
        } else if(exposure >= 88 && exposure <= 100) {
            return new byte[] {};
        }

        // Inputs at or below 0, or above 100, fall through to this four-zero-byte payload.
        return new byte[] {0, 0, 0, 0};
    }

    /**
     * Get exposure value from a camera.
     * @return
     */
    @Override
    public int getExposure() {
        // Without a handler it returns 0 and skips the range query, which itself has no handler
        // check.
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "Exposure = " + mUvcCameraHandler.getExposure());
            // Queries and logs the device's exposure range only; the range is not used for the
            // returned value.
            getExposureRange();
            return mUvcCameraHandler.getExposure();
        }
        return 0;
    }

    /**
     * Send capture command to a camera and save a screenshot image.
     */
    @Override
    public void captureScreenShot() {
        // Without a handler it does nothing.
        if (mUvcCameraHandler != null) {
            mUvcCameraHandler.captureStill();
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, normally the main thread.
            new Handler().postDelayed(() -> {
                mScreenShotBitmap = mUvcCameraHandler.screenShotCapture();
            }, 1000);
        }
    }

    /**
     * Get screen shot.
     * @return the screen shot that took from camera.
     */
    @Override
    public Bitmap getScreenShot() {
        // May return null or an older image if called less than a second after captureScreenShot.
        return mScreenShotBitmap;
    }

    /**
     * Set exposure mode on a camera.
     * @param exposureMode
     */
    @Override
    public void setExposureMode(int exposureMode) {
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "setExposureMode ()");

            // For the four-model group the exposureMode argument is ignored; a fixed command is
            // written to register 0x01.
            if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                    || mCameraModel.equals(CameraModel.M15W) || mCameraModel.equals(CameraModel.M70W)) {
                byte data[] = {};
                mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
            }

            else if (mCameraModel.equals(CameraModel.U50)) {
                // U50 and U70_PLUS both write 0, 0, 0, 1 to selector pair 0x0200/0x0100 and read
                // four bytes back, again ignoring exposureMode.
                byte result[] = {0, 0, 0, 1};
                mUvcCameraHandler.setUVCCtrlParams(result, 0x0200, 0x0100, result.length);
                byte value[] = new byte[4];
                mUvcCameraHandler.getUVCCtrlParams(value, 0x0200, 0x0100, value.length);

            } else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
                byte result[] = {0, 0, 0, 1};
                mUvcCameraHandler.setUVCCtrlParams(result, 0x0200, 0x0100, result.length);

                byte value[] = new byte[4];
                mUvcCameraHandler.getUVCCtrlParams(value, 0x0200, 0x0100, value.length);
            } else {
                // Only the remaining models pass the requested mode through to the handler.
                mUvcCameraHandler.setExposureMode(exposureMode);
            }
        }
    }


    /**
     * Set freeze on a camera.
     * @param enableFreeze
     */
    @Override
    public void setFreeze(int enableFreeze) {
        if (mUvcCameraHandler != null) {
            // Byte 1 is 1 only when enableFreeze is exactly 1; any other value, including 2 or -1,
            // sends 0.
            byte data[] = {(byte)0xA9, enableFreeze == 1 ? (byte)1 : (byte)0, (byte)0, (byte)0};
            mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
        }
    }

    /**
     * Load supported resolutions from a camera.
     */
    @Override
    public void getSupportedCameraResolution() {
        if (mUvcCameraHandler != null) {
            // The list is emptied first, so a failed or null query leaves it empty rather than
            // keeping old entries.
            if (mResolutionList.size() > 0) {
                mResolutionList.clear();
            }

            try {
                // Expects JSON shaped like {"formats":[{"size":["1920x1080", ...]}, ...]}; missing
                // keys are skipped rather than treated as errors.
                String resolutionStr = mUvcCameraHandler.getSupportedResolution();
                if (resolutionStr == null) {
                    return;
                }
                Log.d(TAG, "Resolution = " + resolutionStr);

                // A parse failure here or below is swallowed by the catch, keeping whatever sizes
                // were added before the failure.
                JSONObject output = new JSONObject(resolutionStr);
                JSONArray formats = null;

                if (output.has("formats")) {
                    formats = output.getJSONArray("formats");
                }

                // Every format's sizes go into one set; two formats both listing 1280x720 give a
                // single entry.
                if (formats != null) {
                    for (int i = 0; i < formats.length(); ++i) {
                        JSONObject format_0 = formats.getJSONObject(i);
                        if (format_0 != null) {
                            JSONArray formats_size = null;

                            if (format_0.has("size")) {
                                formats_size = format_0.getJSONArray("size");
                            }

                            if (formats_size != null && formats_size.length() > 0) {

                                for (int j = 0; j < formats_size.length(); ++j) {
                                    String resolution = formats_size.getString(j);
                                    Log.d(TAG, "Resolution = " + resolution);
                                    // Empty strings are not added.
                                    if (resolution != null && resolution.length() > 0) {
                                        mResolutionList.add(resolution);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set camera mode on a camera.
     * @param mode index of the camera mode to set.
     */
    @Override
    public void setCameraMode(int mode) {

        // Needs mUvcCameraHandler to be set; unlike the other setters this method does not check
        // it for null.
        if (mCameraModel.equals(CameraModel.SDC_650) || mCameraModel.equals(CameraModel.F70W)
                || mCameraModel.equals(CameraModel.M70W) || mCameraModel.equals(CameraModel.M15W)) {

            // Modes 0 to 7 put mode + 1 in byte 1 with the other three bytes zero, so mode 3 sends
            // 0, 4, 0, 0.
            switch (mode) {
                case 0:
                    byte[] data1 = new byte[4];
                    data1[1] = 1;
                    mUvcCameraHandler.setUVCCtrl(data1, (byte)0x01, data1.length);
                    break;
                case 1:
                    byte[] data2 = new byte[4];
                    data2[1] = 2;
                    mUvcCameraHandler.setUVCCtrl(data2, (byte)0x01, data2.length);
                    break;
                case 2:
                    byte[] data3 = new byte[4];
                    data3[1] = 3;
                    mUvcCameraHandler.setUVCCtrl(data3, (byte)0x01, data3.length);
                    break;
                case 3:
                    byte[] data4 = new byte[4];
                    data4[1] = 4;
                    mUvcCameraHandler.setUVCCtrl(data4, (byte)0x01, data4.length);
                    break;
                case 4:
                    byte[] data5 = new byte[4];
                    data5[1] = 5;
                    mUvcCameraHandler.setUVCCtrl(data5, (byte)0x01, data5.length);
                    break;
                case 5:
                    byte[] data6 = new byte[4];
                    data6[1] = 6;
                    mUvcCameraHandler.setUVCCtrl(data6, (byte)0x01, data6.length);
                    break;
                case 6:
                    byte[] data7 = new byte[4];
                    data7[1] = 7;
                    mUvcCameraHandler.setUVCCtrl(data7, (byte)0x01, data7.length);
                    break;
                case 7:
                    byte[] data8 = new byte[4];
                    data8[1] = 8;
                    mUvcCameraHandler.setUVCCtrl(data8, (byte)0x01, data8.length);
                    break;
                default:
                    byte[] data0 = {};
                    mUvcCameraHandler.setUVCCtrl(data0, (byte)0x01, data0.length);
            }
        } else {
            // Other models use byte 0 = 0xC2 and a one-hot byte 1: mode 0 gives 0x01, 1 gives
            // 0x02, 2 gives 0x04. Any other mode leaves all four bytes zero and still sends them.
            byte[] data1 = new byte[4];
            if(mode == 0) {
                data1[0] = (byte) 0xc2;
                data1[1] =  0x01;
                data1[2] = 0;
                data1[3] = 0;
            } else if(mode == 1){
                data1[0] = (byte) 0xc2;
                data1[1] =  0x02;
                data1[2] = 0;
                data1[3] = 0;
            } else if(mode == 2){
                data1[0] = (byte) 0xc2;
                data1[1] =  0x04;
                data1[2] = 0;
                data1[3] = 0;
            }
            // Written unconditionally, including the all-zero case for unknown modes.
            mUvcCameraHandler.setUVCCtrl(data1, (byte)0x01, data1.length);
        }
    }

    /**
     * Get supported camera resolution from a camera.
     * @return
     */
    @Override
    public LinkedHashSet<String> getCameraResolutionList() {
        return mResolutionList;
    }

    /**
     * Get resolution value from the camera.
     * @return
     */
    @Override
    public String getResolution() {
        return mCurrentResolution;
    }

    /**
     * Set resolution
     * @param resolution
     */
    @Override
    public void setResolution(String resolution) {
        // Only stores the string; no command is sent to the device.
        mCurrentResolution = resolution;
    }

    /**
     * Set image frequency on a camera.
     * @param frequency 0 sends frequency setting 1, 1 sends frequency setting 2; other values are ignored.
     */
    @Override
    public void setImageFrequency(int frequency) {
        if(mUvcCameraHandler != null) {
            if(frequency == 0) {
                mUvcCameraHandler.setImageFrequency(-2147482624, 1);
            } else if(frequency == 1) {
                mUvcCameraHandler.setImageFrequency(-2147482624, 2);
            }
        }
    }

    /**
     * Get update info values.
     * @return the update info values.
     */
    @Override
    public int[] getUpdateInfoDetails() {
        return updateInfo;
    }

    /**
     * Trigger update info command.
     */
    @Override
    public void triggerUpdateInfoCommand() {

        // A fresh zeroed array replaces the old one, so a caller still holding the array from
        // getUpdateInfoDetails keeps the older values.
        if (updateInfo != null) {
            updateInfo = null;
            updateInfo = new int[48];
        }
        // One immediate read and broadcast happens before polling starts, so listeners don't wait
        // a full interval for the first update.
        getUpdateInfo();
        // Restarts the poll timer; calling this method again does not stack extra polling chains.
        sendPingCommand();
    }

    /**
     * Get image frequency.
     * @return the image frequency reported by the camera handler, 0 without a handler.
     */
    @Override
    public int getImageFrequency() {
        // Returns 0 when no handler is set.
        if (mUvcCameraHandler != null) {
            return mUvcCameraHandler.getImageFrequency();
        }
        return 0;
    }

    /**
     * Get firmware version from a camera.
     * @return the version of firmware.
     */
    @Override
    public String getFirmwareVersion() {
        String result = "";

        // Without a handler the result keeps its initial value and only a log line is written.
        if (mUvcCameraHandler != null) {

            if (mCameraModel.equals(CameraModel.U50)) { // U50 reports a fixed version
                result = "1.0";
            } else {
                sendWriteRegCommand(new byte[]{}, (byte)0x03, false);

                byte value[] = new byte[48];
                byte []readResult = mUvcCameraHandler.getUVCCtrl(value, (byte)0x03, value.length);

                displayByteArray("getFirmwareVersion() result", readResult);

                // Needs at least six bytes; a null or shorter reply leaves the result at its
                // initial value.
                if (readResult != null && readResult.length >= 6) {
                    // major version
                    String fwVerCode_1 = String.valueOf(readResult[0] & 0xff);
                    // minor version
                    String fwVerCode_2 = String.valueOf(readResult[1] & 0xff);

                    int fwVerCode3LowExponent = 0;
                    // Bytes 2 and 3 form a big-endian 16-bit number: 0x01, 0x2C gives 256 + 44 =
                    // 300. Bytes 4 and 5 are combined the same way.
                    int fwVerCode3High = readResult[2] & 0xff;
                    int fwVerCode3Low = readResult[3] & 0xff;
                    int fwVerCode3 = fwVerCode3LowExponent + (fwVerCode3High << 8) + fwVerCode3Low;

                    int fwVerCode4LowExponent = 0;
                    int fwVerCode4High = readResult[4] & 0xff;
                    int fwVerCode4Low = readResult[5] & 0xff;
                    int fwVerCode4 = fwVerCode4LowExponent + (fwVerCode4High << 8) + fwVerCode4Low;

                    if (CameraConstant.SMART_SDC_650_SPEC) {

                        result = String.format("",
                                fwVerCode_1,
                                fwVerCode_2,
                                String.valueOf(fwVerCode3));

                    } else {
                        result = String.format("",
                                fwVerCode_1,
                                fwVerCode_2,
                                String.format("", fwVerCode3),
                                String.format("", fwVerCode4));
                    }
                    Log.d(TAG, "getFirmwareVersion() result " + result);

                }

            }

        } else {
            Log.d(TAG, "getFirmwareVersion() - Camera handler is null");
        }
        return result;
    }

    /**
     * Verify if camera is currently connected.
     * @return true if the camera is connected, else false.
     */
    @Override
    public boolean isCameraConnected() {
        // Reflects only the flag kept by connectToUsbCamera and disconnect, not a live query of
        // the device.
        return isCameraConnected;
    }

    /**
     * Get camera name.
     * @return
     */
    @Override
    public String getCameraName() {
        return mCameraName;
    }

    /**
     * Set camera name.
     * @param cameraName
     */
    @Override
    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    /**
     * Read update info from the camera (exposure, brightness, contrast, mode, frequency, freeze)
     * and broadcast it.
     */
    private void getUpdateInfo() {

        // Runs on the main thread when called from the ping runnable; without a handler the tick
        // does nothing.
        if (mUvcCameraHandler != null) {
            try {
                byte[] rsp = new byte[48];
                // Reads the 48-byte status block from register 0x04 and uses the returned array,
                // not the buffer passed in.
                rsp = mUvcCameraHandler.getUVCCtrl(rsp, (byte)0x04, rsp.length);

                Log.d(TAG, "getUpdateInfo() result " + Arrays.toString(rsp));

                // A null reply, or one longer than 48 bytes, throws here; the catch below ends the
                // tick silently with no broadcast.
                for (int i = 0; i < rsp.length; ++i) {
                    updateInfo[i] = rsp[i] & 0xff;

                }

                // Picture values come from bytes 15, 16 and 17 and the mode from byte 37; all are
                // already unsigned 0 to 255.
                Intent intent = new Intent("com.alnorex.sphere3.ACTION_UPDATE");
                intent.putExtra("exposure_value", updateInfo[15] & 0xFF);
                intent.putExtra("brightness_value", updateInfo[16] & 0xFF);
                intent.putExtra("contrast_value", updateInfo[17] & 0xFF);

                intent.putExtra("mode_value", updateInfo[37] & 0xFF);
                // Bit 0 of byte 1 carries the frequency and bit 5 (0x20) the freeze state: byte 1
                // = 0x21 broadcasts frequency 1 and freeze true.
                intent.putExtra("frequency_value", updateInfo[1] & 0x01);

                boolean isFreeze = (updateInfo[1] & 0x20) != 0;

                intent.putExtra("freeze_value", isFreeze);

                // Sent through LocalBroadcastManager, so only receivers registered in this app
                // process get it.
                LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);

                Log.d(TAG, ":::::::: Response - PING  (15)Exposure : " + (updateInfo[15] & 0xff) +
                    ", (16)Brightness : " + (updateInfo[16] & 0xff) +
                    ", (17)Contrast : " + (updateInfo[17] & 0xff) +
                    ", (37)CameraMode : " + (updateInfo[37] & 0xff) +
                    ", (1)Frequency : " + (updateInfo[1] & 0x01) +
                    ", (40)ImageCapture : " + (updateInfo[40] & 0xff) +
                    ", (1)Freeze : " + (isFreeze));

                // Bit 1 (0x02) of byte 40 signals a capture; a value of 0x03 counts, 0x01 does
                // not.
                boolean isCapture = (updateInfo[40] & 0x02) == 0x02;

                if (isCapture) {
                    Log.d(TAG, "Capture action ");
                    // Only the four-model group turns that bit into a capture broadcast; U50 and
                    // U70_PLUS ignore it here.
                    if ((mCameraModel.equals(CameraModel.SDC_650))
                            || (mCameraModel.equals(CameraModel.M15W))
                            || (mCameraModel.equals(CameraModel.M70W))
                            || (mCameraModel.equals(CameraModel.F70W))) {

                        Intent captureIntent = new Intent("com.alnorex.sphere3.ACTION_CAPTURE");
                        LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(captureIntent);

                    }
                }

                // U50
                if (mCameraModel.equals(CameraModel.U50)) {
                    // do nothing
                }

                // U70+
                else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
                    // U70_PLUS reads a separate four-byte status from register 0x06 on every tick
                    // and broadcasts a capture when bit 3 (0x08) of its first byte is set.
                    byte[] statusRet = new byte[4];
                    statusRet = mUvcCameraHandler.getUVCCtrl(statusRet, (byte)0x06, statusRet.length);

                    // A null reply throws here and is swallowed by the catch below, skipping the
                    // capture check for this tick.
                    if ((statusRet[0] & 0x08) == 0x08) {
                        Intent captureIntent = new Intent("com.alnorex.sphere3.ACTION_CAPTURE");
                        LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(captureIntent);
                    }

                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Get supported range value from a camera.
     */
    @Override
    public int[] getRangeValues(int targetMode) {
        // U50 ranges always come from the local table and never query the device.
        if(mCameraModel.equals(CameraModel.U50)) {
            return getLocalRangeValues(CameraModel.U50, targetMode);

        } else if(mCameraModel.equals(CameraModel.U70_PLUS) && targetMode == 3) {
            // U70_PLUS uses the local table only for target mode 3; modes 1 and 2 fall through to
            // the {0, 100} default below.
            return getLocalRangeValues(CameraModel.U70_PLUS,targetMode);

        } else if(mCameraModel.equals(CameraModel.F70W) || mCameraModel.equals(CameraModel.M15W)
                || mCameraModel.equals(CameraModel.M70W) || mCameraModel.equals(CameraModel.SDC_650)) {

            byte[] value = null;

            if (targetMode == 1) {
                value = new byte[] {};
            } else if (targetMode == 2) {
                value = new byte[] {};
            } else if (targetMode == 3) {
                value = new byte[] {};
            }

            // Target modes other than 1 to 3 leave value null and skip the device query.
            if (value != null) {
                mUvcCameraHandler.setUVCCtrl(value, (byte)0x02, value.length);
                byte data[] = new byte[4];
                byte result[] = mUvcCameraHandler.getUVCCtrl(data, (byte)0x02, data.length);

                for (int i = 0; i < result.length; i++) {
                    Log.d(TAG, "getExposureRange() result[" + i + "] = " + (result[i] & 0xFF));
                }
                // Bytes 1 and 2 of the reply are read unsigned as min and max, so 0x00, 0x40 gives
                // {0, 64}. A null or shorter reply throws here, since it is not checked.
                return new int[] {result[1] & 0xFF, result[2] & 0xFF};
            }
        }

        // Default range for models and modes not handled above.
        return new int[] {0, 100};
    }


    /**
     * Get supported manual focus range from a camera.
     * @return
     */
    @Override
    public int[] getManualFocusRange() {
        int[] returnValue = new int[] {0, 0};

        // U50 and U70_PLUS use fixed focus ranges and never touch the handler; other models need a
        // handler, otherwise {0, 0} is returned.
        if (mCameraModel.equals(CameraModel.U50)) {
            returnValue[0] = 0;
            returnValue[1] = 16383;
        }

        else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
            // U70_PLUS range in the same units that setFocusCommand packs into bytes 2 and 3.
            returnValue[0] = 100;
            returnValue[1] = 3000;
        }

        else if (mUvcCameraHandler != null) {
            // 1. Get manual focus min firstly
            byte[] valueMin = new byte[] {};
            // Each bound is a write of a request followed by a read of the reply on register 0x02,
            // so the min exchange must finish before the max one starts.
            mUvcCameraHandler.setUVCCtrl(valueMin, (byte)0x02, valueMin.length);
            byte dataMin[] = new byte[4];
            byte resultMin[] = mUvcCameraHandler.getUVCCtrl(dataMin, (byte)0x02, dataMin.length);
            if (resultMin != null) {
                // Little-endian 16-bit: byte 1 is the low byte and byte 2 the high byte, so 0x10,
                // 0x27 gives 0x2710 = 10000.
                returnValue[0] = (((resultMin[2] & 0xFF) << 8) | (resultMin[1] & 0xFF));
                displayByteArray("getManualFocusRange() min result", resultMin);
            }

            // 2. Get manual focus max
            byte[] valueMax = new byte[] {};
            mUvcCameraHandler.setUVCCtrl(valueMax, (byte)0x02, valueMax.length);
            byte dataMax[] = new byte[4];
            byte resultMax[] = mUvcCameraHandler.getUVCCtrl(dataMax, (byte)0x02, dataMax.length);
            if (resultMax != null) {
                returnValue[1] = (((resultMax[2] & 0xFF) << 8) | (resultMax[1] & 0xFF));
                displayByteArray("getManualFocusRange() max result", resultMax);
            }

            // Check valid
            // If range is 0:0, set minimum value to 0, maximum value to 100.
            if(returnValue[0] == 0 && returnValue[1] == 0) {
                // Both bounds reading 0 means the device gave no usable range, so the 0 to 100
                // fallback is returned instead.
                returnValue[0] = 0;
                returnValue[1] = 100;
            }
            Log.d(TAG, "getManualFocusRange() range values " + Arrays.toString(returnValue));
        }
        return returnValue;
    }

    /**
     * Get focus position of a camera.
     * @return
     */
    @Override
    public int getFocusPosition() {
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "getFocusPosition = " + mUvcCameraHandler.getFocusPosition());
            return mUvcCameraHandler.getFocusPosition();
        }
        return 0;
    }

    /**
     * Set focus command on a camera.
     * @param procInOut
     * @param focusPrintUSBCamera
     */
    @Override
    public void setFocusCommand(byte procInOut, int focusPrintUSBCamera) {
        // Without a handler nothing is sent.
        if (mUvcCameraHandler != null) {
            Log.d(TAG, "setFocusCommand () value to set: " + focusPrintUSBCamera);

            // For U50 the position and direction arguments are not used; two fixed
            // command-and-read pairs are sent.
            if (mCameraModel.equals(CameraModel.U50)) {

                // Write the first command and read it back
                byte[] value1 = new byte[] {};
                mUvcCameraHandler.setUVCCtrl(value1, (byte) 0x02, value1.length);

                byte data1[] = new byte[5];
                byte result1[] = mUvcCameraHandler.getUVCCtrl(data1, (byte) 0x02, data1.length);

                // Write the second command and read it back
                byte[] value = new byte[] {};
                mUvcCameraHandler.setUVCCtrl(value, (byte) 0x02, value.length);

                byte data[] = new byte[5];
                byte result[] = mUvcCameraHandler.getUVCCtrl(data, (byte) 0x02, data.length);

            }

            // U70+
            else if (mCameraModel.equals(CameraModel.U70_PLUS)) {
                // U70_PLUS packs the position big-endian in bytes 2 and 3 on register 0x06: 1500
                // gives 0x05, 0xDC. Bytes 0 and 1 stay zero and procInOut is not used.
                byte[] params = new byte[4];
                params[0] = (byte)(0x00);
                params[1] = (byte)(0x00);
                params[2] = (byte)(focusPrintUSBCamera >> 8);
                params[3] = (byte)(focusPrintUSBCamera & 0x00FF);
                mUvcCameraHandler.setUVCCtrl(params, (byte)0x06, params.length);

                // Read back after the write
                byte[] flush = new byte[4];
                mUvcCameraHandler.getUVCCtrl(flush, (byte)0x06, flush.length);

            }

            else {
                // Other models send 0xC0, the direction byte, then the position little-endian on
                // register 0x01, so 1500 gives 0xDC, 0x05, the reverse order of the U70_PLUS
                // branch.
                byte params[] = new byte[4];
                params[0] = (byte)0x0c0;
                params[1] = (byte)procInOut;
                params[2] = (byte)focusPrintUSBCamera;
                params[3] = (byte)(focusPrintUSBCamera >> 8);
                mUvcCameraHandler.setUVCCtrl(params, (byte)0x01, params.length);
                // Read back after the write
                byte[] flush = new byte[4];
                mUvcCameraHandler.getUVCCtrl(flush, (byte)0x01, flush.length);
            }

        }

    }

    /**
     * Get exposure range from a camera.
     */
    private void getExposureRange() {
        // Called only from getExposure after its handler check; this method checks nothing itself.
        byte[] value = {};
        mUvcCameraHandler.setUVCCtrl(value, (byte)0x02, value.length);
        byte data[] = new byte[4];
        byte result[] = mUvcCameraHandler.getUVCCtrl(data, (byte)0x02, data.length);
        displayByteArray("getExposureRange() result", result);
    }

    /**
     * Send write command to camera.
     * @param writeData
     * @param regAddr
     * @param getResult
     * @return a copy of the read-back response if getResult is set, null otherwise.
     */
    private byte[] sendWriteRegCommand(byte[] writeData, byte regAddr, boolean getResult) {
        // Null is returned whenever nothing was written, and also when writing without a
        // read-back.
        byte rsp[] = null;

        // Null or empty data is neither written nor read back; it is only logged.
        if (mUvcCameraHandler != null && writeData != null && writeData.length > 0) {

            int bytesWritten = mUvcCameraHandler.setUVCCtrl(writeData, regAddr, writeData.length);

            // The read-back asks for six bytes on the same register that was just written.
            if (getResult) {
                rsp = new byte[6];
                rsp = mUvcCameraHandler.getUVCCtrl(rsp, regAddr, rsp.length);
                // Returns a copy, so later changes by the handler to its own array do not reach
                // the caller; a null reply would throw here.
                rsp = rsp.clone();
            } else {
                Log.d(TAG, String.format("sendWriteRegCommand: %d bytes written", bytesWritten));
            }
        } else {
            Log.d(TAG, "sendWriteRegCommand: Data is null");
        }
        return rsp;
    }

    /**
     * Get range values locally.
     * @param model
     * @param targetMode
     * @return
     */
    private int[] getLocalRangeValues(CameraModel model, int targetMode) {

        // Table of fixed {min, max} pairs per model and target mode; any pair not listed falls
        // through to {0, 100}.
        if(model.equals(CameraModel.SDC_650)) {
            if (targetMode == 1) {
                return new int[] {};
            } else if (targetMode == 2) {
                return new int[] {};
            } else if (targetMode == 3) {
                return new int[] {};
            }
        }

//        F70 W

        else if(model.equals(CameraModel.F70W)) {
            if (targetMode == 1) {
                return new int[] {0, 64};
            } else if (targetMode == 2) {
                return new int[] {0, 32};
            } else if (targetMode == 3) {
                return new int[] {1, 99};
            }
        }

//        U70+
        else if(model.equals(CameraModel.U70_PLUS)) {
            if (targetMode == 1) {
                return new int[] {-10, 10};
            } else if (targetMode == 2) {
                return new int[] {0, 20};
            } else if (targetMode == 3) {
                return new int[] {0, 100};
            }
        }
//        U50
        else if(model.equals(CameraModel.U50)) {
            if (targetMode == 1) {
                return new int[] {-255, 255};
            } else if (targetMode == 2) {
                return new int[] {0, 255};
            } else if (targetMode == 3) {
                return new int[] {0, 100};
            }
        }
//        M15 W
        else if(model.equals(CameraModel.M15W)) {
            if (targetMode == 1) {
                return new int[] {0, 255};
            } else if (targetMode == 2) {
                return new int[] {0, 255};
            } else if (targetMode == 3) {
                return new int[] {3368551, 3370550};
            }
        }
//        M70 W
        else if(model.equals(CameraModel.M70W)) {
            if(targetMode == 1) {
                return new int[] {};
            } else if(targetMode == 2) {
                return new int[] {};
            } else if(targetMode == 3) {
                return new int[] {};
            }
        }
        // Also covers target modes outside 1 to 3 for every model.
        return new int[] {0, 100};
    }

    /**
     * Get supported camera modes.
     * @return String list of camera modes.
     */
    @Override
    public String[] getSupportedCameraModes() {
        // Models outside the four-model group, or a missing handler, give an empty array.
        ArrayList<String> cameraModes = new ArrayList<>();

        if (mUvcCameraHandler != null) {
            byte value[] = new byte[48];
            // Refreshes updateInfo from register 0x04 like getUpdateInfo, but without
            // broadcasting; a null reply throws, since there is no catch here.
            byte rsp[] = mUvcCameraHandler.getUVCCtrl(value, (byte)0x04, value.length);

            Log.d(TAG, "getUpdateInfo() result " + Arrays.toString(rsp));

            // A reply longer than 48 bytes would overflow updateInfo, as the loop bound is the
            // reply length.
            for (int i = 0; i < rsp.length; ++i) {
                updateInfo[i] = rsp[i] & 0xff;
            }

            // SDC 650
            // M70 W
            // M15 W
            // F70 W
            if ((mCameraModel.equals(CameraModel.SDC_650))
                    || (mCameraModel.equals(CameraModel.F70W))
                    || (mCameraModel.equals(CameraModel.M70W))
                    || (mCameraModel.equals(CameraModel.M15W))) {
                byte[] result_1 = {};
                mUvcCameraHandler.setUVCCtrl(result_1, (byte)0x02, result_1.length);
                byte[] output_1 = new byte[4];
                byte[] op_modes_1 = mUvcCameraHandler.getUVCCtrl(output_1, (byte)0x02, output_1.length);

                if (op_modes_1 != null && op_modes_1.length >= 4) {
                    // Bit 6 of byte 3 set adds both Text and Graphic; the mask after the shift
                    // keeps the test correct for negative bytes.
                    if (((op_modes_1[3] >> 6) & 0x01) == 1) {
                        cameraModes.add("Text");
                        cameraModes.add("Graphic");
                    }
                }

                byte[] result_2 = {};
                mUvcCameraHandler.setUVCCtrl(result_2, (byte)0x02, result_2.length);
                byte[] output_2 = new byte[4];
                byte[] op_modes_2 = mUvcCameraHandler.getUVCCtrl(output_2, (byte)0x02, output_2.length);

                if (op_modes_2 != null && op_modes_2.length >= 4) {
                    // Bit 7 of byte 1 set adds Motion; 0x80 shifts to -1 as a signed byte, and the
                    // 0x01 mask still yields 1.
                    if (((op_modes_2[1] >> 7) & 0x01) == 1) {
                        cameraModes.add("Motion");
                    }
                    // This bit works the other way: Macro and Infinite are added when bit 5 of
                    // byte 2 is clear.
                    if (((op_modes_2[2] >> 5) & 0x01) == 0) {
                        cameraModes.add("Macro");
                        cameraModes.add("Infinite");
                    }
                }

                byte[] result_3 = {};
                mUvcCameraHandler.setUVCCtrl(result_3, (byte)0x02, result_3.length);
                byte[] output_3 = new byte[4];
                byte[] op_modes_3 = mUvcCameraHandler.getUVCCtrl(output_3, (byte)0x02, output_3.length);

                if (op_modes_3 != null && op_modes_3.length >= 4) {

                    // From byte 1, bit 0 set adds Normal Mode, bit 1 clear adds Microscope and bit
                    // 2 set adds High Quality, so 0x05 yields all three and 0x02 yields none.
                    if ((op_modes_3[1] & 0x01) == 1) {
                        cameraModes.add("Normal Mode");
                    }
                    if (((op_modes_3[1] >> 1) & 0x01) == 0) {
                        cameraModes.add("Microscope");
                    }
                    if (((op_modes_3[1] >> 2) & 0x01) == 1) {
                        cameraModes.add("High Quality");
                    }
                }
            }
        }
        // Order follows the three queries above, so the list is stable for the same device reply.
        return cameraModes.toArray(new String[cameraModes.size()]);
    }

    /**
     * Display logs of the byte array.
     * @param title
     * @param inputArray
     */
    private void displayByteArray(String title, byte[] inputArray) {
        // Writes each byte as an unsigned decimal (not hex) between spaces; a null array logs just
        // the title and empty brackets.
        StringBuilder hexData = new StringBuilder();
        hexData.append(title + " [");
        for(int i = 0; inputArray != null && i < inputArray.length; i++) {
            hexData.append(" " + (inputArray[i] & 0xFF) + " ");
        }
        hexData.append("]");

        Log.d(TAG, hexData.toString());
    }

    public void sendPingCommand() {
        // Removing the pending run before posting keeps at most one poll scheduled, however often
        // this is called.
        if (mPingCommandHandler != null) {
            mPingCommandHandler.removeCallbacks(sendPingEveryInterval);
        } else {
            // The main looper means every poll, and so each broadcast, runs on the UI thread.
            mPingCommandHandler = new Handler(Looper.getMainLooper());
        }

        // The first poll runs one interval from now; triggerUpdateInfoCommand covers the read
        // before that.
        mPingCommandHandler.postDelayed(sendPingEveryInterval, CameraConstant.PING_INTERVAL);

    }

    /**
     * Poll the camera for update info every 4 seconds.
     */
    private Runnable sendPingEveryInterval = new Runnable() {
        @Override
        public void run() {
            // Exceptions inside getUpdateInfo are caught there, so a failed read still reaches the
            // reschedule below.
            getUpdateInfo();

            // Reposts itself, so polling continues until disconnect or sendPingCommand removes it
            // from the handler.
            mPingCommandHandler.postDelayed(sendPingEveryInterval, CameraConstant.PING_INTERVAL);
        }
    };

    /**
     * Query hot spot frequency.
     * @return the current frequency of the hot spot.
     */
    @Override
    public WiFiFrequency queryHotSpotFrequency() {

        byte[] value = {};
        mUvcCameraHandler.setUVCCtrl(value, (byte)0x02, value.length);
        byte data[] = new byte[4];
        byte result[] = mUvcCameraHandler.getUVCCtrl(data, (byte)0x02, data.length);

        displayByteArray("queryHotSpotFrequency() result", result);

        // Only byte 1 equal to exactly 1 means 5 GHz; every other value, including a zeroed reply,
        // maps to 2.4 GHz. A null reply throws, since it is not checked.
        if (result[1] == 1) {
            return WiFiFrequency.FREQ_5_GHZ;
        }
        return WiFiFrequency.FREQ_2_4_GHZ;
    }

    /**
     * Send hot spot frequency to camera.
     * @param wiFiFrequency
     */
    @Override
    public void sendHotSpotFrequency(WiFiFrequency wiFiFrequency) {

        byte data[] = new byte[4];
        // Any value other than FREQ_5_GHZ, including null, sends 0 in byte 1; the other three
        // bytes stay zero.
        if (wiFiFrequency == WiFiFrequency.FREQ_5_GHZ) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
        // Needs mUvcCameraHandler to be set, as there is no null check here.
        mUvcCameraHandler.setUVCCtrl(data, (byte)0x01, data.length);
    }

    /**
     * Get the mac address from network interface.
     * @return the mac address.
     */
    @Override
    public String sendGetNetworkInterfaceCmd() {

        byte data[] = {};
        mUvcCameraHandler.setUVCCtrl(data, (byte)0x02, data.length);
        byte result[] = new byte[4];
        byte value[] = mUvcCameraHandler.getUVCCtrl(result, (byte)0x02, result.length);

        displayByteArray("sendGetNetworkInterfaceCmd() result", value);

        // Bytes 1 to 3 of the reply become six hex characters; byte 0 is skipped.
        final byte[] bytes = {value[1], value[2], value[3]};
        // Cached so getTailMacAddr can return it without a device query; it stays null until this
        // method has run once.
        mTailMacAddr = bytesToHex(bytes);
        return mTailMacAddr;
    }

    /**
     * Get the last 6 digit of mac address.
     * @return
     */
    @Override
    public String getTailMacAddr() {
        return mTailMacAddr;
    }

    /**
     * Lookup table of hex digits indexed by nibble value 0 to 15.
     */
    private static final byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);

    /**
     * Convert bytes to hex number.
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte, so an empty input gives an empty string and three bytes give
        // six characters.
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // The byte is masked to 0 to 255 first so the shift cannot pick up sign bits: 0xA5
            // gives 'A' then '5'.
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        // The table holds only ASCII digits and letters, so decoding them as UTF-8 gives the same
        // characters.
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    @Override
    public int getExposureMode() {
        // Always 0; the mode set through setExposureMode is not stored or read back.
        return 0;
    }
}
