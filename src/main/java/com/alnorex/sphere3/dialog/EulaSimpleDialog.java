/*
 * Shows the licence text from the app's assets in a modal alert and remembers acceptance in
 * private shared preferences. show asks only until the user agrees once: agreeing stores the flag
 * and notifies the activity through OnEulaAgreedTo, and declining finishes the activity. display
 * shows the same text again, offers no decline button and leaves the stored flag untouched.
 */
package com.alnorex.sphere3.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.alnorex.sphere3.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaSimpleDialog {

    /**
     * Boolean key inside the preferences file named by PREFERENCES_EULA; when it is absent, the
     * terms count as not yet accepted.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String PREFERENCES_EULA = "eula";

    /**
     * The host activity implements this to learn when the terms were agreed to, whether now or on
     * an earlier run.
     */
    public interface OnEulaAgreedTo {
        void onEulaAgreedTo();
    }

    public static void show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        // The default of false makes a first run, or a run after app data is cleared, show the
        // dialog.
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.eula_title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.eula_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is saved before the callback runs, so it is already set by the time
                    // the activity reacts.
                    accept(preferences);
                    if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refuse(activity);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refuse(activity);
                }
            });
            builder.setMessage(readEula(activity));
            builder.create().show();
        } else {
            ((OnEulaAgreedTo) activity).onEulaAgreedTo();
        }
    }

    /**
     * Shows the terms whatever the stored flag says; its only button notifies the activity if the
     * activity implements the callback.
     */
    public static void display(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.eula_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.eula_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity instanceof OnEulaAgreedTo) {
                    ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                }
                dialog.dismiss();
            }
        });
        builder.setMessage(readEula(activity));
        builder.create().show();
    }

    private static void accept(SharedPreferences preferences) {
        // commit writes synchronously, so the flag is stored before the activity is notified.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    private static void refuse(Activity activity) {
        // Declining closes the calling activity rather than just dismissing the dialog.
        activity.finish();
    }

    /**
     * Reads the asset line by line and appends a newline after each line, so the text keeps its
     * line breaks and ends with one; any read failure yields an empty message instead of an
     * exception.
     */
    private static CharSequence readEula(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("eula/smart_eula.txt")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on every path; in is still null if opening the asset failed.
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
