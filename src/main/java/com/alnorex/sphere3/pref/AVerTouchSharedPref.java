/*
 * Persists one boolean flag in a private preferences file behind a lazily created shared instance.
 * The first call to instance fixes the Context used, and later calls ignore their argument. Writes
 * go through one cached editor and are applied asynchronously.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class AVerTouchSharedPref {

    private static AVerTouchSharedPref sInstance;

    private static final String AVER_TOUR = "averTour";
    private static final String IS_AVER_TOUR_CARRIED_OUT = "isAverTourCarriedOut";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private AVerTouchSharedPref(Context context) {
        mSharedPreferences = context.getSharedPreferences(AVER_TOUR, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static AVerTouchSharedPref instance(Context context) {
        if (sInstance == null) {
            sInstance = new AVerTouchSharedPref(context);
        }
        return sInstance;
    }

    public void saveAVerTourInfo(boolean isCarriedOut) {
        mEditor.putBoolean(IS_AVER_TOUR_CARRIED_OUT, isCarriedOut);
        mEditor.apply();
    }

    /**
     * Returns false until a value has been saved.
     */
    public boolean getAVerTourInfo() {
        return mSharedPreferences.getBoolean(IS_AVER_TOUR_CARRIED_OUT, false);
    }
}
