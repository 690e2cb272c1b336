/*
 * Shows a one-button alert telling the user there is no network connection.
 */
package com.alnorex.sphere3.util;

import android.app.AlertDialog;
import android.content.Context;

import com.alnorex.sphere3.R;

public class NetworkAlert {

    /**
     * Tells the user that the action needs a network connection; OK closes the alert.
     */
    public static void showNoInternetAlert(Context context) {
        // The builder needs a context that can show a window, such as an Activity; the dialog is
        // shown at once and no handle to it is returned.
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
