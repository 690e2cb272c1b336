/*
 * Keeps camera settings in the private preferences file "cameraPref": a timer flag, an auto-adjust
 * flag with brightness, contrast and exposure flags, a filter choice and one resolution string per
 * camera model. The instance holds no preferences or editor; every call looks the file up through
 * the application context and applies its own edit. Boolean reads default to false, the filter to
 * "cameraFilterAllCameras" and resolutions to an empty string.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.core.CoreApplication;

public class CameraSettingSharedPref {

    private static final String TIMER_STATE = "timer_state";
    private static final String AUTO_ADJUST_VALUES = "auto_adjust_values";
    private static final String CAMERA_FILTER = "camera_filter";
    private static final String AUTO_ADJUST_VALUE_BRIGHTNESS = "auto_adjust_brightness";
    private static final String AUTO_ADJUST_VALUE_CONTRAST = "auto_adjust_contrast";
    private static final String AUTO_ADJUST_VALUE_EXPOSURE = "auto_adjust_exposure";

    private static CameraSettingSharedPref sInstance;

    /**
     * Needs no Context, since the preferences are looked up on each call.
     */
    public static CameraSettingSharedPref instance() {
        if (sInstance == null) {
            sInstance = new CameraSettingSharedPref();
        }
        return sInstance;
    }


    /**
     * Every method depends on CoreApplication.getContext() returning a usable context at the time
     * it runs.
     */
    private SharedPreferences getPreferences() {
        return CoreApplication.getContext().getSharedPreferences("cameraPref", Context.MODE_PRIVATE);
    }

    public void setTimerState(boolean state) {
        getPreferences().edit().putBoolean(TIMER_STATE, state).apply();
    }

    public boolean getTimerState() {
        return getPreferences().getBoolean(TIMER_STATE, false);
    }

    public void setAutoAdjustValues(boolean state) {
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUES, state).apply();
    }

    public boolean getAutoAdjustValues() {
        return getPreferences().getBoolean(AUTO_ADJUST_VALUES, false);
    }

    public void setCameraFilter(String filterValue) {
        getPreferences().edit().putString(CAMERA_FILTER, filterValue).apply();
    }

    public String getCameraFilter() {
        return getPreferences().getString(CAMERA_FILTER, "cameraFilterAllCameras");
    }

    /**
     * Each of six models maps to its own key; for example CameraModel.F70W reads "camera_res_f70".
     * A null model, any other model or a model with nothing stored all give "".
     */
    public String getCameraResolution(CameraModel cameraModel) {
        if (cameraModel != null) {
            if (cameraModel.equals(CameraModel.SDC_650))
                return getPreferences().getString("camera_res_sdc_650", "");
            else if (cameraModel.equals(CameraModel.F70W))
                return getPreferences().getString("camera_res_f70", "");
            else if (cameraModel.equals(CameraModel.M15W))
                return getPreferences().getString("camera_res_m15", "");
            else if (cameraModel.equals(CameraModel.M70W))
                return getPreferences().getString("camera_res_m70", "");
            else if (cameraModel.equals(CameraModel.U50))
                return getPreferences().getString("camera_res_u50", "");
            else if (cameraModel.equals(CameraModel.U70_PLUS))
                return getPreferences().getString("camera_res_U70", "");
        }
        return "";
    }

    /**
     * Nothing is written when either argument is null or the model has no key. The keys must match
     * getCameraResolution exactly, including the mixed-case "camera_res_U70", or saved values are
     * not read back.
     */
    public void setCameraResolution(CameraModel cameraModel, String sizesStr) {
        if (cameraModel != null && sizesStr != null) {
            if (cameraModel.equals(CameraModel.SDC_650))
                getPreferences().edit().putString("camera_res_sdc_650", sizesStr).apply();
            else if (cameraModel.equals(CameraModel.F70W))
                getPreferences().edit().putString("camera_res_f70", sizesStr).apply();
            else if (cameraModel.equals(CameraModel.M15W))
                getPreferences().edit().putString("camera_res_m15", sizesStr).apply();
            else if (cameraModel.equals(CameraModel.M70W))
                getPreferences().edit().putString("camera_res_m70", sizesStr).apply();
            else if (cameraModel.equals(CameraModel.U50))
                getPreferences().edit().putString("camera_res_u50", sizesStr).apply();
            else if (cameraModel.equals(CameraModel.U70_PLUS))
                getPreferences().edit().putString("camera_res_U70", sizesStr).apply();
        }
    }

    /**
     * The brightness, contrast and exposure flags each have their own key and are independent of
     * the AUTO_ADJUST_VALUES flag in storage.
     */
    public void setAutoAdjustBrightness(boolean state) {
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_BRIGHTNESS, state).apply();
    }

    public boolean getAutoAdjustBrightness() {
        return getPreferences().getBoolean(AUTO_ADJUST_VALUE_BRIGHTNESS, false);
    }

    public void setAutoAdjustContrast(boolean state) {
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_CONTRAST, state).apply();
    }

    public boolean getAutoAdjustContrast() {
        return getPreferences().getBoolean(AUTO_ADJUST_VALUE_CONTRAST, false);
    }

    public void setAutoAdjustExposure(boolean state) {
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_EXPOSURE, state).apply();
    }

    public boolean getAutoAdjustExposure() {
        return getPreferences().getBoolean(AUTO_ADJUST_VALUE_EXPOSURE, false);
    }

    /**
     * Sets the auto-adjust flag and the three per-value flags to false with four separate applies.
     * Timer, filter and resolutions are left as they are. Because apply updates the in-memory
     * preferences at once, reads straight after this see false for all four.
     */
    public void clearAutoPreferences() {
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUES, false).apply();
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_BRIGHTNESS, false).apply();
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_CONTRAST, false).apply();
        getPreferences().edit().putBoolean(AUTO_ADJUST_VALUE_EXPOSURE, false).apply();
    }
}
