/*
 * Reports Google Drive upload progress as an int, and success or failure per upload, each tagged
 * with that item's index.
 */
package com.alnorex.sphere3.callback;

import com.google.api.services.drive.model.File;

public interface GDriveUploadCallback {
    void onProgressUpdate(int currentProgress);

    void onSuccessfulUpload(File file, int index);

    void onFailureUpload(String error, int index);
}
