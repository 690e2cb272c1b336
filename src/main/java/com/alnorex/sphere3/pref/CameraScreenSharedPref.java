/*
 * Saves and restores the camera screen's toolbar selection as a JSON array string in a private
 * preferences file behind a lazily created shared instance. setToolBarSelectedItems serializes the
 * list with Gson and getToolBarSelectedItems parses it back into an ArrayList of strings.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CameraScreenSharedPref {
    private static final String NAME = "camera_screen_shared_pref";
    private static CameraScreenSharedPref sInstance;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private CameraScreenSharedPref(Context context) {
        mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static CameraScreenSharedPref instance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraScreenSharedPref(context);
        }
        return sInstance;
    }

    private static final String KEY_TOOL_BAR_SELECTED_ITEMS = "key_tool_bar_selected_items";
    /**
     * A list such as ["zoom","snap"] is stored as that JSON text; a null list puts null, which
     * SharedPreferences treats as removing the key.
     */
    public void setToolBarSelectedItems(ArrayList<String> list) {
        if (list != null) {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            mEditor.putString(KEY_TOOL_BAR_SELECTED_ITEMS, json);
            mEditor.apply();
        } else {
            mEditor.putString(KEY_TOOL_BAR_SELECTED_ITEMS, null);
            mEditor.apply();
        }
    }
    /**
     * Returns null when no list was stored or it was removed, while a saved empty list comes back
     * as an empty list because "[]" parses to one.
     */
    public ArrayList<String> getToolBarSelectedItems() {
        ArrayList<String> list;
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(KEY_TOOL_BAR_SELECTED_ITEMS, null);
        Type type = new TypeToken <ArrayList<String>>(){}.getType();
        list = gson.fromJson(json, type);
        return list;
    }
}
