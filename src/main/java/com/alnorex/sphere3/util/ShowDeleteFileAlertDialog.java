/*
 * Asks whether files already uploaded to the cloud drive should be removed from local storage.
 * Either answer clears the pending-deletion list that CoreApplication keeps. filesToBeDeleted only
 * supplies the count shown in the message, while both buttons work on CoreApplication's
 * getFilepathForDeletion list. Each button's work runs on a new background thread, so the dialog
 * closes without waiting for it.
 */
package com.alnorex.sphere3.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.core.CoreApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ShowDeleteFileAlertDialog {
    private final static String TAG = "ShowDeleteFileAlertDialog";

    public static void showAlertToDeleteUploadedFiles(Context mContext, final ArrayList<String> filesToBeDeleted) {
        Log.d(TAG, "filesToBeDeleted: " + (filesToBeDeleted != null ? filesToBeDeleted.size() : 0));
        // A null or empty list shows no dialog and leaves CoreApplication's list untouched.
        if (filesToBeDeleted != null && filesToBeDeleted.size() > 0) {

            Dialog dialog;
            dialog = new Dialog(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View dialogView = inflater.inflate(R.layout.layout_delete_alert_dialog, null);
            dialog.setContentView(dialogView);
            dialog.show();
            Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);
            Button deleteBtn = dialogView.findViewById(R.id.btn_delete);
            TextView deleteMsgTxt = dialogView.findViewById(R.id.txt_delete_msg);
            String verbStr = null;
            // A count of 1 gives " is " and 2 or more give " are ". The size check above means
            // verbStr is never null when the message is built.
            if (filesToBeDeleted.size() > 1) {
                verbStr = " are ";
            } else if (filesToBeDeleted.size() == 1) {
                verbStr = " is ";
            }
            deleteMsgTxt.setText(filesToBeDeleted.size() + " File " + verbStr + "uploaded to your default cloud drive, do you want to delete it from local storage?");

            cancelBtn.setOnClickListener(v -> {
                Log.d(TAG, "deletion not selected === files size: " + filesToBeDeleted.size());
                // On a background thread, calls deleteFilePath repeatedly, reading the current
                // size of CoreApplication's list again before each call.
                new Thread(() -> {
                    for (int i = 0; i < CoreApplication.getsInstance().getFilepathForDeletion().size(); i++) {
                        CoreApplication.getsInstance().deleteFilePath();

                    }
                }).start();
                dialog.cancel();
            });

            // The dialog closes first and deletion then runs on a background thread. The user is
            // not told when it finishes.
            deleteBtn.setOnClickListener(v -> {
                dialog.cancel();
                new Thread(() -> {
                    try {
                        Log.d(TAG, "deletion selected: ");
                        // A copy: updateFilePathToDelete removes each path from the live list.
                        ArrayList<String> filePaths = new ArrayList<>(CoreApplication.getsInstance().getFilepathForDeletion());
                        // Each path is passed to updateFilePathToDelete(path, true) whether or not
                        // its file still exists, so entries for files removed by other means also
                        // leave the list.
                        for (int i = 0; i < filePaths.size(); i++) {
                            File downloadFile = new File(filePaths.get(i));
                            if (downloadFile.exists()) {
                                // deleteQuietly returns false instead of throwing when it cannot
                                // delete, and the entry is updated either way.
                                FileUtils.deleteQuietly(downloadFile);
                                CoreApplication.getsInstance().updateFilePathToDelete(filePaths.get(i), true);
                            } else {// file already removed manually; update its entry anyway
                                CoreApplication.getsInstance().updateFilePathToDelete(filePaths.get(i), true);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop and is only logged. Paths after the failing
                        // one stay in CoreApplication's list.
                        Log.d(TAG, "Exception ocurrs: " + e);
                    }
                }).start();

            });
        }
    }
}
