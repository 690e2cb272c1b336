/*
 * Groups a titled list of library entries with a content-type code so a list screen can render
 * each group by its kind. The title, list and code are set in the constructor and can be replaced
 * through the setters.
 */
package com.alnorex.sphere3.model.library;

import java.util.ArrayList;

public class LibraryCameraModel {

    //    存放内容分類
    private int contentType;
    /**
     * These are the values meant for contentType, but nothing restricts the field to them, so an
     * unlisted int is stored as is.
     */
    public static final int CONTENT_TYPE_QUICK_ACCESS = 1;
    public static final int CONTENT_TYPE_FILE = 2;
    public static final int CONTENT_TYPE_FOLDER = 3;
    private String libraryTitle;
    private ArrayList<Object> mCameraList;

    public LibraryCameraModel(String title, ArrayList<Object> cameraList, int contentType) {
        this.libraryTitle = title;
        this.mCameraList = cameraList;
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getLibraryTitle() {
        return libraryTitle;
    }

    public void setLibraryTitle(String libraryTitle) {
        this.libraryTitle = libraryTitle;
    }

    public ArrayList<Object> getmCameraList() {
        return mCameraList;
    }

    public void setmCameraList(ArrayList<Object> mCameraList) {
        this.mCameraList = mCameraList;
    }

}
