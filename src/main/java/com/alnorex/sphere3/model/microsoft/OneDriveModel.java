/*
 * Wraps one OneDrive SDK Item together with the fields the library views need: id, name,
 * modification time, content URI, MIME type, thumbnail, image size, file flag and parent id. The
 * id and name are fixed at construction, and the other metadata can be replaced through setters.
 * The checked, selected, trashed and split-selected flags start false and are toggled by the
 * views.
 */
package com.alnorex.sphere3.model.microsoft;

import com.onedrive.sdk.extensions.Item;

import java.io.Serializable;
import java.util.Date;

public class OneDriveModel implements Serializable {

    /**
     * Marked transient, so Java serialization skips the SDK Item. A deserialized copy has it null
     * and getItem returns null, while the other fields survive.
     */
    private transient Item mItem;
    /**
     * Final and without setters, so a model's id and name never change after construction.
     */
    private final String mId, name;
    private String mThumbnail, contentUri, mimeType;
    private int imageWidth, imageHeight;
    private boolean isSelected = false;
    private Date modifiedDateTime;
    private boolean isChecked;
    private boolean isTrashed;
    private boolean isFile;
    private String parentId;

    /**
     * Takes height before width, the reverse of the field declaration order. For example, passing
     * 1080 then 1920 stores imageHeight 1080 and imageWidth 1920.
     */
    public OneDriveModel(Item item, String id, String name, Date modifiedDateTime, String contentUri, String mimeType, String thumbnail, int height, int width, boolean isfile, String parentId) {
        this.mThumbnail = thumbnail;
        this.mItem = item;
        this.mId = id;
        this.name = name;
        this.modifiedDateTime = modifiedDateTime;
        this.contentUri = contentUri;
        this.mimeType = mimeType;
        this.imageWidth = width;
        this.imageHeight = height;
        this.isFile = isfile;
        this.parentId = parentId;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return mId;
    }

    public Item getItem() {
        return mItem;
    }

    /**
     * Reads the name from the wrapped Item rather than from the name field, so it can differ from
     * getName when the two were given different values.
     */
    @Override
    public String toString() {
        return mItem.name;
    }

    public String getName() {
        return this.name;
    }

    public String getmThumbnail() {
        return mThumbnail;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean split) {
        this.isChecked = split;
    }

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
