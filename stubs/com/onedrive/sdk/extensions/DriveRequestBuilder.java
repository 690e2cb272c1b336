// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The way into the drive's items.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {

    private final LocalDrive mDrive;

    DriveRequestBuilder(LocalDrive drive) {
        mDrive = drive;
    }

    /**
     * @param id "root" or the item's path below the root
     */
    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(mDrive, id);
    }

    public ItemRequestBuilder getRoot() {
        return getItems(LocalDrive.ROOT_ID);
    }
}
