/*
 * Receives the OneDrive SDK's callbacks for one file upload started from CameraScreenActivity.
 * progress only logs the byte counts. Both outcomes log the result and then pass filePath with
 * false to the application's updateFilePathToDelete.
 */
package com.alnorex.sphere3.activity;

import android.util.Log;

import com.alnorex.sphere3.core.CoreApplication;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;

/**
 * Progress callback for the upload of filePath. Success and failure both call
 * updateFilePathToDelete with false, so that call does not depend on the outcome.
 */
class OneDriveUploadProgress implements IProgressCallback<Item> {
    final CameraScreenActivity activity;
    final String filePath;

    OneDriveUploadProgress(CameraScreenActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void failure(ClientException ex) {
        // The exception is logged at debug level only; nothing is shown to the user.
        Log.d(CameraScreenActivity.TAG, "upload failure: " + ex);
        CoreApplication.getsInstance().updateFilePathToDelete(filePath, false);
    }

    @Override
    public void progress(long current, long max) {
        Log.d(CameraScreenActivity.TAG, "progress: current===" + current + "max====" + max);
    }

    @Override
    public void success(Item item) {
        Log.d(CameraScreenActivity.TAG, "successfully uploaded: " + item.id);
        CoreApplication.getsInstance().updateFilePathToDelete(filePath, false);
    }
}
