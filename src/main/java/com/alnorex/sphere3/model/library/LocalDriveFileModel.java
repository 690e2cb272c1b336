/*
 * Represents one file or folder from local device storage for the library views, with its
 * cameraName, thumbnail bitmap, path, modification time, id, MIME type and parent id. Metadata
 * comes in through the constructor. The checked, selected, trashed and split-selected flags start
 * false and are flipped through setters. Equality and hashing use only cameraName, which decides
 * how instances behave in sets, maps and list lookups.
 */
package com.alnorex.sphere3.model.library;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

public class LocalDriveFileModel implements Serializable {

    private String absolutePath;
    private boolean isFile;
    private String cameraName;
    private Bitmap thumbnail;
    private Date modifiedDateAndTime;
    private String filePath;
    private String mFileId;
    /**
     * mIsChecked is exposed twice, through isChecked and ismIsChecked, and both return the same
     * value.
     */
    private boolean mIsChecked = false;
    private boolean isSelected = false;
    private boolean isTrashed;
    private String mMimeType;
    /**
     * parentId defaults to null, but the constructor always overwrites it with its argument, which
     * may itself be null.
     */
    private String parentId = null;


    public LocalDriveFileModel(String cameraName, Bitmap thumbnail, String filePath, boolean isFile, Date modifiedDateAndTime, String fileId, String mMimeType, String parentId) {
        this.cameraName = cameraName;
        this.thumbnail = thumbnail;
        this.filePath = filePath;
        this.isFile = isFile;
        this.modifiedDateAndTime = modifiedDateAndTime;
        this.mFileId = fileId;
        this.mMimeType = mMimeType;
        absolutePath = absolutePath;
        this.parentId = parentId;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public Date getModifiedDateAndTime() {
        return modifiedDateAndTime;
    }

    public void setModifiedDateAndTime(Date modifiedDateAndTime) {
        this.modifiedDateAndTime = modifiedDateAndTime;
    }

    public String getmFileId() {
        return mFileId;
    }

    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public boolean ismIsChecked() {
        return mIsChecked;
    }

    public void setTrashed(boolean trashed) {
        isTrashed = trashed;
    }

    public boolean isTrashed() {
        return isTrashed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isSplitSelected;

    public boolean isSplitSelected() {
        return isSplitSelected;
    }

    public void setSplitSelected(boolean splitSelected) {
        isSplitSelected = splitSelected;
    }

    /**
     * Returns false for null or any other type. Two models are equal exactly when their cameraName
     * strings are equal, regardless of path, id or file type. For example, two entries with the
     * same cameraName in different folders count as duplicates: a HashSet keeps only the first one
     * added, and indexOf finds the first match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocalDriveFileModel) {
            if (cameraName.equals(((LocalDriveFileModel) obj).getCameraName()))
                return true;
            else
                return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return cameraName == null ? 0 : cameraName.hashCode();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setmMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

}
