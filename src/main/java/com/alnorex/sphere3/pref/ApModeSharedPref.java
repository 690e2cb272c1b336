/*
 * Remembers the last IP address used for each camera in AP mode, in a private preferences file
 * reached through a lazily created shared instance. Each camera gets its own key made by appending
 * its id to a fixed prefix, so the setter and getter must receive the same id string.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class ApModeSharedPref
{
    private static final String NAME = "ap_mode_shared_pref";
    private static ApModeSharedPref sInstance;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private ApModeSharedPref(Context context) {
        mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static ApModeSharedPref instance(Context context) {
        if (sInstance == null) {
            sInstance = new ApModeSharedPref(context);
        }
        return sInstance;
    }

    /**
     * For id "cam1" the key is "key_ap_mode_camera_last_ip_cam1"; the getter returns null when
     * nothing was stored for that id.
     */
    private static final String KEY_PREFIX_AP_MODE_CAMERA_LAST_IP = "key_ap_mode_camera_last_ip_";
    public void setApModeCameraLastIp(String cameraId, String ip) {
        String key = KEY_PREFIX_AP_MODE_CAMERA_LAST_IP + cameraId;
        mEditor.putString(key, ip);
        mEditor.apply();
    }
    public String getApModeCameraLastIp(String cameraId) {
        String key = KEY_PREFIX_AP_MODE_CAMERA_LAST_IP + cameraId;
        return mSharedPreferences.getString(key, null);
    }
}
