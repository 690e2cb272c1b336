/*
 * Single hook that passes a file list, its parent object and the current folder's name.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface SelectFilesCallback {
    void sendFileList(ArrayList<Object> fileList, Object parent, String currentFolderName);
}
