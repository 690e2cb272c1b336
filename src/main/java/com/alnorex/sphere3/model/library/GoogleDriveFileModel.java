/*
 * Holds one Drive entry's metadata plus local view state as a plain mutable bean that can be
 * passed between screens through Java serialization. The constructor fills every metadata field at
 * once, and the getters and setters expose each field without checks. Four selection-style flags,
 * declared near the end, start false and change only through their setters. Nothing is validated
 * or derived, so null strings, null dates and zero dimensions reach readers unchanged.
 */
package com.alnorex.sphere3.model.library;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable with no serialVersionUID, so the runtime computes one from the class
 * shape. Adding, removing or retyping a field changes that value, and copies serialized with the
 * earlier shape then fail to deserialize.
 */
public class GoogleDriveFileModel implements Serializable {

    private String fileID;
    private String parentID;
    private String fileName;
    private String driveType;
    private String mimeType;
    /**
     * The two Date fields hold the caller's instances directly, and the constructor, getters and
     * setters neither copy nor wrap them. Mutating a Date obtained from a getter therefore changes
     * this model too.
     */
    private Date createdDateAndTime;
    private Date modifiedDateAndTime;
    private String thumbnailUrl;
    private String localStorageUrl;
    private String videoUrl;
    private boolean syncStatus;
    private boolean favorite;
    private int linkedUserID;
    /**
     * Width and height are kept exactly as given and zero is accepted, so any aspect-ratio
     * calculation by a reader must handle a zero height.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Parameter order matches the field order above, with width before height. Many adjacent
     * parameters share a type, so swapping two Strings or the two ints still compiles and silently
     * stores wrong values.
     */
    public GoogleDriveFileModel(String fileID, String parentID, String fileName, String driveType, String mimeType, Date createdDateAndTime, Date modifiedDateAndTime, String thumbnailUrl, String localStorageUrl, String videoUrl, boolean syncStatus, boolean favorite, int linkedUserID, int imageWidth, int imageHeight) {
        this.fileID = fileID;
        this.parentID = parentID;
        this.fileName = fileName;
        this.driveType = driveType;
        this.mimeType = mimeType;
        this.createdDateAndTime = createdDateAndTime;
        this.modifiedDateAndTime = modifiedDateAndTime;
        this.thumbnailUrl = thumbnailUrl;
        this.localStorageUrl = localStorageUrl;
        this.videoUrl = videoUrl;
        this.syncStatus = syncStatus;
        this.favorite = favorite;
        this.linkedUserID = linkedUserID;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getFileID() {
        return fileID;
    }

    public String getParentID() {
        return parentID;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDriveType() {
        return driveType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Date getCreatedDateAndTime() {
        return createdDateAndTime;
    }

    public Date getModifiedDateAndTime() {
        return modifiedDateAndTime;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLocalStorageUrl() {
        return localStorageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isSyncStatus() {
        return syncStatus;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getLinkedUserID() {
        return linkedUserID;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCreatedDateAndTime(Date createdDateAndTime) {
        this.createdDateAndTime = createdDateAndTime;
    }

    public void setModifiedDateAndTime(Date modifiedDateAndTime) {
        this.modifiedDateAndTime = modifiedDateAndTime;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setLocalStorageUrl(String localStorageUrl) {
        this.localStorageUrl = localStorageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setSyncStatus(boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLinkedUserID(int linkedUserID) {
        this.linkedUserID = linkedUserID;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * The four flags below are not constructor parameters, so every new instance starts with them
     * false. They are not transient, so their current values travel with a serialized copy.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean isTrashed;

    public boolean isTrashed() {
        return isTrashed;
    }

    public void setTrashed(boolean trashed) {
        isTrashed = trashed;
    }

    private boolean isSplitSelected;

    public boolean isSplitSelected() {
        return isSplitSelected;
    }

    public void setSplitSelected(boolean splitSelected) {
        isSplitSelected = splitSelected;
    }
}
