/*
 * Shows a one-button alert telling the user that a screen recording failed to start.
 */
package com.alnorex.sphere3.util;

import android.app.AlertDialog;
import android.content.Context;

import com.alnorex.sphere3.R;

public class RecordAlert {

    /**
     * Tells the user that the screen recording could not start; OK closes the alert.
     */
    public static void showRecordFailAlert(Context context) {
        // This needs a context that can show a window. The dialog is shown at once, and nothing is
        // returned that would let code dismiss it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.record)
                .setMessage(R.string.record_fail_msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
