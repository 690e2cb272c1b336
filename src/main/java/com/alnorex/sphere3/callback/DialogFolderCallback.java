package com.alnorex.sphere3.callback;

import java.util.ArrayList;

/**
 * Interface definition for callback to be invoked when a file item is clicked and previous location in library fragment.
 */

public interface DialogFolderCallback {

    /**
     * Files are passed as Object, so each implementation must handle whatever concrete item types
     * its callers send.
     */
    void deleteAdapterFiles(final Object callingFile);

    void moveAdapterFiles(final String path, final Object callingFile);

    void editAdapterFiles(final Object callingFile, final String fileName);

    void openMoveDialog(final Object callingVideoItem);

    void moveToPreviousLocation(String path, String fileName);

    void moveDraggedFiles(final String path, final String fileItem, final String destinationPath);

    void showDialogFolderData(final String fragmentType, final ArrayList<Object> fileObjects, final int driveType, final int positionInList, Object prevParent);
}
