/*
 * Keeps the library's sort choice as one boolean in the private preferences file
 * "toolbar_options", reached through a lazily created shared instance that keeps the first Context
 * given.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LibrarySharedPref {

    private static LibrarySharedPref manager;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private static final String SELECTED_SORTED_OPTION = "SelectedSortOption";

    private LibrarySharedPref(Context context) {
        mSharedPreferences = context.getSharedPreferences("toolbar_options", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static LibrarySharedPref instance(Context context) {
        if (manager == null) {
            manager = new LibrarySharedPref(context);
        }
        return manager;
    }

    /**
     * Writes through the cached editor and applies at once, so getSelectedSotOption sees the new
     * value immediately.
     */
    public void selectedSortOption(boolean sortFolderNameState) {
        mEditor.putBoolean(SELECTED_SORTED_OPTION, sortFolderNameState).apply();
    }

    /**
     * A missing key gives false. If the key holds a non-boolean value, getBoolean throws
     * ClassCastException, which is logged and answered with true instead, unlike the default for a
     * missing key.
     */
    public boolean getSelectedSotOption() {

        boolean sortFolderNameState;
        try {
            sortFolderNameState = mSharedPreferences.getBoolean(SELECTED_SORTED_OPTION, false);
        } catch (ClassCastException e) {
            Log.d("getSelectedSotOption", e.getMessage());
            sortFolderNameState = true;
        }
        return sortFolderNameState;
    }


}
