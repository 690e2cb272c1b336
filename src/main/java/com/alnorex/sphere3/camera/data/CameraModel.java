/*
 * Catalogues camera models, each with a model name, USB product id, vendor id and USB display
 * name, and resolves a model by name or by vendor and product pair through two maps built when the
 * enum initialises. Both maps reject duplicates while they are filled, so a new constant that
 * repeats a name or an id pair makes enum initialisation throw.
 */
package com.alnorex.sphere3.camera.data;

import com.alnorex.sphere3.camera.constant.CameraConstant;

import java.util.HashMap;
import java.util.Map;

public enum CameraModel {
    F70W("F70W", 0x0810, CameraConstant.AVER_VENDOR_ID),
    F50_8M("F50-8M", 0x0811, CameraConstant.AVER_VENDOR_ID),
    F17_8M("F17-8M", 0x0812, CameraConstant.AVER_VENDOR_ID),
    F50_8M_K("F50-8M K", 0x0815, CameraConstant.AVER_VENDOR_ID),
    M17_13M("M17-13M", 0x0816, CameraConstant.AVER_VENDOR_ID),
    M15W("M15W", 0x0817, CameraConstant.AVER_VENDOR_ID),
    M70W("M70W", 0x0818, CameraConstant.AVER_VENDOR_ID),
    M15W_13M("M15W-13M", 0x0819, CameraConstant.AVER_VENDOR_ID),
    M70W_13M("M70W-13M", 0x081A, CameraConstant.AVER_VENDOR_ID),
    U50("U50", 0x1001, CameraConstant.AVER_VENDOR_ID),
    U70("U70", 0x1003, CameraConstant.AVER_VENDOR_ID),
    U70_PLUS("U70+", 0x1004, CameraConstant.AVER_VENDOR_ID),
    U70_PLUS_2("U70++", 0x1006, CameraConstant.AVER_VENDOR_ID),

    /**
     * This is the only model with an explicit display name; every other one gets "AVerVision "
     * plus its model name, for example "AVerVision F70W".
     */
    SDC_650("SDC-650", 0xB00D, CameraConstant.SMART_VENDOR_ID, "SMART SDC-650"),

    ;

    private static final Map<String, CameraModel> sNameModels = new HashMap<String, CameraModel>() {{
        for(CameraModel cm: CameraModel.values()) {
            // put returns the previous value for the key, so a non-null result means the name was
            // already taken.
            if(!(put(cm.modelName(), cm) == null)) {
                throw new IllegalArgumentException("Duplicate Name: " + cm.modelName());
            }
        }
    }};

    private static final Map<String, CameraModel> sIdModels = new HashMap<String, CameraModel>() {{
        for(CameraModel cm: CameraModel.values()) {
            if(!(put(formatID(cm.vendorID(), cm.productID()), cm) == null)) {
                throw new IllegalArgumentException("Duplicate VID: " + cm.vendorID() + ", PID: " + cm.productID());
            }
        }
    }};

    /**
     * An unknown pair returns null.
     */
    public static CameraModel fromVidAndPid(int vid, int pid) {
        return sIdModels.get(formatID(vid, pid));
    }

    public static CameraModel fromName(String name) {
        return sNameModels.get(name);
    }

    public static String formatID(int vid, int pid) {
        // Both ids are written in decimal, so the AVer vendor id 0x2574 with F70W's 0x0810 gives
        // "9588-2064".
        return String.format("%1$d-%2$d", vid, pid);
    }

    private String mModelName;
    private int mVendorID;
    private int mProductID;
    private String mUsbDisplayName;

    /**
     * The arguments come product id before vendor id, the reverse of formatID's vid, pid order.
     */
    CameraModel(String modelName, int productID, int vendorID) {
        this(modelName, productID, vendorID, "AVerVision "+modelName);
    }

    CameraModel(String modelName, int productID, int vendorID, String usbDisplayName) {
        mModelName = modelName;
        mVendorID = vendorID;
        mProductID = productID;
        mUsbDisplayName = usbDisplayName;
    }

    public int vendorID() {
        return mVendorID;
    }

    public int productID() {
        return mProductID;
    }

    public String modelName() {
        return mModelName;
    }

    public String usbDisplayName() {
        return mUsbDisplayName;
    }
}
