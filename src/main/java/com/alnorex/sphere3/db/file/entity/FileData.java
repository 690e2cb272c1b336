/*
 * Holds one file or folder entry from a drive. It carries identity (file id, parent id, drive
 * type, linked user and email), display data (name, MIME type, dates, thumbnail, local and video
 * URLs, image size) and flags for sync, favourite, quick access and folder. The constructor sets
 * every field except autoID, and the getters expose the fields through FileInfo. Being
 * Serializable, an instance can be serialized whole, including its two Date fields.
 */
package com.alnorex.sphere3.db.file.entity;

import com.alnorex.sphere3.db.file.info.FileInfo;

import java.io.Serializable;
import java.util.Date;

public class FileData implements FileInfo, Serializable {

    /**
     * Starts at 0 and is not set by the constructor, so each new instance reports autoID 0 until
     * something assigns it.
     */
    public int autoID = 0;

    public String fileID;

    public String parentID;

    public String fileName;

    public String driveType;

    public String mimeType;

    public Date createdDateAndTime;

    public Date modifiedDateAndTime;

    public String thumbnailURL;

    public String localStorageURL;

    public String videoURL;

    public boolean syncStatus;

    /**
     * Plain booleans, so a record is either in or out of favourites and quick access, with no
     * unknown state.
     */
    public boolean favorite;

    public boolean quickAccess;

    public boolean isFolder;

    public int linkedUserID;

    public String emailID;

    public int imageWidth;

    public int imageHeight;


    /**
     * Stores every argument as given without null checks, so String and Date fields may be null
     * and the Date objects are shared with the caller.
     */
    public FileData(String fileID, String parentID, String fileName, String driveType, String mimeType, Date createdDateAndTime, Date modifiedDateAndTime, String thumbnailURL, String localStorageURL, String videoURL, boolean syncStatus, boolean favorite, boolean quickAccess, boolean isFolder, int linkedUserID, String emailID, int imageWidth, int imageHeight) {
        this.fileID = fileID;
        this.parentID = parentID;
        this.fileName = fileName;
        this.driveType = driveType;
        this.mimeType = mimeType;
        this.createdDateAndTime = createdDateAndTime;
        this.modifiedDateAndTime = modifiedDateAndTime;
        this.thumbnailURL = thumbnailURL;
        this.localStorageURL = localStorageURL;
        this.videoURL = videoURL;
        this.syncStatus = syncStatus;
        this.favorite = favorite;
        this.quickAccess = quickAccess;
        this.isFolder = isFolder;
        this.linkedUserID = linkedUserID;
        this.emailID = emailID;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public int autoID() {
        return autoID;
    }

    @Override
    public String fileID() {
        return fileID;
    }

    @Override
    public String parentID() {
        return parentID;
    }

    @Override
    public String fileName() {
        return fileName;
    }

    @Override
    public String driveType() {
        return driveType;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public Date createdDateAndTime() {
        return createdDateAndTime;
    }

    @Override
    public Date modifiedDateAndTime() {
        return modifiedDateAndTime;
    }

    @Override
    public String thumbnailURL() {
        return thumbnailURL;
    }

    @Override
    public String localStorageURL() {
        return localStorageURL;
    }

    @Override
    public String videoURL() {
        return videoURL;
    }

    @Override
    public boolean syncStatus() {
        return syncStatus;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isQuickAccess() {
        return quickAccess;
    }

    @Override
    public boolean isFolder() {
        return isFolder;
    }

    @Override
    public int linkedUserID() {
        return linkedUserID;
    }

    @Override
    public String emailID() {
        return emailID;
    }

    @Override
    public int imageWidth() {
        return imageWidth;
    }

    @Override
    public int imageHeight() {
        return imageHeight;
    }
}
