/*
 * Pairs a title string with a list of untyped objects, set by the constructor and read or replaced
 * through plain getters and setters.
 */
package com.alnorex.sphere3.model.camera;

import java.util.ArrayList;

public class LibraryCameraModel {
    //Camera类型
    private String libraryTitle;
    //Camera列表
    private ArrayList<Object> mCameraList;

    /**
     * Stores the list reference itself, so later edits by the caller show through getmCameraList.
     */
    public LibraryCameraModel(String libraryTitle, ArrayList<Object> mCameraList) {
        this.libraryTitle = libraryTitle;
        this.mCameraList = mCameraList;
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
