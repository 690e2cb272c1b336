/*
 * Builds File paths under the external storage root: captures go in DCIM/Screen Capture,
 * recordings in DCIM/Recording, and logs in SMART/Logs_SDC650 outside DCIM. Each call only makes a
 * new File and creates no directory.
 */
package com.alnorex.sphere3.constant;

import android.os.Environment;

import java.io.File;

public class AppPath {
    public static final String MEDIA_FOLDER_NAME = "DCIM";
    public static final String IMAGE_FOLDER_NAME = "Screen Capture";
    public static final String VIDEO_FOLDER_NAME = "Recording";

    private static File defaultMediaRootFolder() {
        File rootFolder = Environment.getExternalStorageDirectory();
        return rootFolder;
    }

    public static File defaultMediaFolder(){
        return new File(defaultMediaRootFolder(), MEDIA_FOLDER_NAME);
    }

    public static File defaultImageFolder() {
        return new File(defaultMediaFolder(), IMAGE_FOLDER_NAME);
    }
    public static File defaultVideoFolder(){
        return new File(defaultMediaFolder(), VIDEO_FOLDER_NAME);
    }

    public static File defaultLogRootFolder(){
        // Both folder levels are joined with File.separator in one child string.
        File smartFolder = new File(Environment.getExternalStorageDirectory(), "SMART" + File.separator + "Logs_SDC650");
        return smartFolder;
    }

    /**
     * Gives the same folders as the image and video methods but without the storage root, such as
     * DCIM/Screen Capture where the separator is a slash.
     */
    public static String imageFolderRelativePath(){
        return AppPath.MEDIA_FOLDER_NAME + File.separator + AppPath.IMAGE_FOLDER_NAME;
    }

    public static String videoFolderRelativePath(){
        return AppPath.MEDIA_FOLDER_NAME + File.separator + AppPath.VIDEO_FOLDER_NAME;
    }
}
