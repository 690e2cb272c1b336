/*
 * Read-only view of a drive file entry with the same values FileData stores, including its auto
 * id, drive and account identity, URLs, flags and image size.
 */
package com.alnorex.sphere3.db.file.info;

import java.util.Date;

public interface FileInfo {
    int autoID();

    String fileID();

    String parentID();

    String fileName();

    String driveType();

    String mimeType();

    Date createdDateAndTime();

    Date modifiedDateAndTime();

    String thumbnailURL();

    String localStorageURL();

    String videoURL();

    boolean syncStatus();

    boolean isFavorite();

    boolean isQuickAccess();

    boolean isFolder();

    int linkedUserID();

    String emailID();

    int imageWidth();

    int imageHeight();
}
