/*
 * Single hook that passes a folder id, its file list, drive type, list position and previous
 * parent.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface FolderCallback {
    void showFolderDataForAllDrives(String folderId, ArrayList<Object> filesList, int driveType, int position, Object prevParent);
}
