/*
 * Normalizes a camera found over USB, Wi-Fi (UPnP), Wi-Fi access-point mode or Wi-Fi Direct into
 * one record. The record holds a type tag, the source camera object and copied identity fields.
 * The static create method picks a private constructor by runtime type, and each constructor
 * copies only the fields its source offers. USB entries get no UUID or SSID, and only USB entries
 * get a device ID. createOffline makes a WIFI entry with only a UUID and a name. Callers track
 * reachability through the unreachable counter and the live flag, and can later replace the camera
 * object, BSSID or SSID.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraModel;

public class DiscoveredCamera {
    private Type mType;
    /**
     * Typed as Object so one field serves all four kinds; mType tells which cast averCameraObj
     * needs.
     */
    private Object mAVerCameraObj;  // camera object
    private CameraModel mCameraModel;
    private String mCameraName;
    private String mUUID;
    private String mBSSID;
    private String mSSID;
    /**
     * Set only for USB cameras, from the USB device's ID; every other kind keeps 0.
     */
    private int mDeviceID;
    /**
     * Changed only through incUnreachableCount and resetUnreachableCount. It starts at 0 in every
     * constructor, in the type-only one by Java's default.
     */
    private int mUnreachableCount;
    private boolean mIsCameraLive;
    public int cameraAliveCount = 3;

    public enum Type {
        USB,
        WIFI,
        WIFI_AP,
        WIFI_P2P
    }

    /**
     * Tests the runtime type in the order USB, Wi-Fi, AP mode, Wi-Fi Direct, so an object matching
     * more than one interface is wrapped by the first match. Null or any other object throws
     * IllegalArgumentException.
     */
    public static <T> DiscoveredCamera create(T cameraObj, boolean isCameraLive) {
        if (cameraObj instanceof UsbCamera) {
            return new DiscoveredCamera((UsbCamera) cameraObj, isCameraLive);
        } else if (cameraObj instanceof WiFiCamera) {
            return new DiscoveredCamera((WiFiCamera) cameraObj, isCameraLive);
        } else if (cameraObj instanceof ApModeCamera) {
            return new DiscoveredCamera((ApModeCamera) cameraObj, isCameraLive);
        } else if (cameraObj instanceof WiFiP2pCamera) {
            return new DiscoveredCamera((WiFiP2pCamera) cameraObj, isCameraLive);
        } else {
            throw new IllegalArgumentException("Not a valid camera");
        }
    }

    /**
     * Gives a WIFI entry with no camera object, model, BSSID or SSID, marked not live.
     */
    public static DiscoveredCamera createOffline(String uuid, String cameraName) {
        DiscoveredCamera camera = new DiscoveredCamera(Type.WIFI);
        camera.mUUID = uuid;
        camera.mCameraName = cameraName;
        return camera;
    }

    private DiscoveredCamera(UsbCamera usbCamera, boolean isCameraLive) {
        mType = Type.USB;
        mAVerCameraObj = usbCamera;
        mCameraModel = usbCamera.getCameraModel();
        mCameraName = usbCamera.getCameraName();
        mDeviceID = usbCamera.getUsbDevice().getDeviceId();
        mIsCameraLive = isCameraLive;
        resetUnreachableCount();
    }

    private DiscoveredCamera(WiFiCamera wiFiCamera, boolean isCameraLive) {
        mType = Type.WIFI;
        mAVerCameraObj = wiFiCamera;
        mCameraModel = wiFiCamera.cameraModel();
        mCameraName = wiFiCamera.cameraName();
        mUUID = wiFiCamera.uuid();
        mBSSID = wiFiCamera.bssid();
        mSSID = wiFiCamera.ssid();
        mIsCameraLive = isCameraLive;
        resetUnreachableCount();
    }

    private DiscoveredCamera(ApModeCamera apModeCamera, boolean isCameraLive) {
        mType = Type.WIFI_AP;
        mAVerCameraObj = apModeCamera;
        mCameraModel = apModeCamera.cameraModel();
        mCameraName = apModeCamera.cameraName();
        mBSSID = apModeCamera.bssid();
        mSSID = apModeCamera.ssid();
        mIsCameraLive = isCameraLive;
        resetUnreachableCount();
    }

    private DiscoveredCamera(WiFiP2pCamera wiFiP2pCamera, boolean isCameraLive) {
        mType = Type.WIFI_P2P;
        mAVerCameraObj = wiFiP2pCamera;
        mCameraModel = wiFiP2pCamera.cameraModel();
        mCameraName = wiFiP2pCamera.cameraName();
        mSSID = wiFiP2pCamera.ssid();
        mIsCameraLive = isCameraLive;
        resetUnreachableCount();
    }

    /**
     * Used only by createOffline. It leaves model, camera object, BSSID, SSID and device ID unset,
     * so their getters return null or 0 until filled.
     */
    private DiscoveredCamera(Type cType) {
        mType = cType;
        mIsCameraLive = false;
    }

    public Type type() {
        return mType;
    }

    /**
     * Unchecked cast chosen by the caller's expected type. A wrong choice throws
     * ClassCastException where the result is used, not here.
     */
    public <T> T averCameraObj() {
        return (T) mAVerCameraObj;
    }

    public CameraModel cameraModel() {
        return mCameraModel;
    }

    public String cameraName() {
        return mCameraName;
    }

    public void setCameraName(String name) {
        mCameraName = name;
    }

    public String uuid() {
        return mUUID;
    }

    public String bssid() {
        return mBSSID;
    }

    public String ssid() {
        return mSSID;
    }

    public int deviceID() {
        return mDeviceID;
    }

    public boolean isCameraLive() {
        return mIsCameraLive;
    }

    public void setCameraLive(boolean isCameraLive) {
        mIsCameraLive = isCameraLive;
    }

    public int unreachableCount() {
        return mUnreachableCount;
    }

    public void resetUnreachableCount() {
        mUnreachableCount = 0;
    }

    public void incUnreachableCount() {
        mUnreachableCount++;
    }

    /**
     * Each setter replaces one field only; swapping the camera object leaves type, model and name
     * at their old values.
     */
    public void setAVerCameraObj(Object obj){mAVerCameraObj = obj;}
    public void setBSSID(String bssid){mBSSID = bssid;}
    public void setSSID(String ssid){mSSID = ssid;}


}
