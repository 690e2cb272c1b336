/*
 * Single hook that passes a split-screen file list, a file item object and a string.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface SpliScreenSelectFilesCallback {
    void sendFileList(ArrayList<Object> wifiVideoItemArrayList, Object splitScreenFileItem, String item);
}
