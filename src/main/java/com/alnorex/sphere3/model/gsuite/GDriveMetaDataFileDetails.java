/*
 * Holds one file's metadata as a mutable record: ID, name and MIME type, thumbnail link, pixel
 * size, video URL, timestamps kept as strings, a local storage path, sync and favorite flags and a
 * parent ID. The constructor fills every field at once, and each field then has its own getter and
 * setter with no validation or derived values, so callers keep the data consistent.
 */
package com.alnorex.sphere3.model.gsuite;

public class GDriveMetaDataFileDetails {
    /**
     * fileType and fileMimeType are separate strings, and nothing here keeps them in step.
     */
    private String fileType;
    private String fileID;
    private String fileName;
    private String fileMimeType;
    private String thumbnailLink;
    /**
     * Width and height are plain ints with no unit or range check, and zero or negative values are
     * stored as given.
     */
    private int imageWidth;
    private int imageHeight;
    private String videoUrl;
    private String driveType;
    /**
     * Timestamps stay as the strings passed in, so any parsing or format rule lies with the
     * caller.
     */
    private String createdDateAndTime;
    private String modifiedDateAndTime;
    private String localStroageUrl;
    private boolean syncStatus;
    private boolean favorite;
    private String parentID;
    /**
     * Arguments map to fields in declaration order; with fifteen positional parameters, many of
     * them Strings, swapping two of the same type still compiles.
     */
    public GDriveMetaDataFileDetails(String fileType, String fileID, String fileName,
                                     String fileMimeType, String thumbnailLink,
                                     int imageWidth, int imageHeight, String videoUrl,
                                     String driveType, String createdDateAndTime,
                                     String modifiedDateAndTime, String localStroageUrl,
                                     boolean syncStatus, boolean favorite, String parentID) {
        this.fileType = fileType;
        this.fileID = fileID;
        this.fileName = fileName;
        this.fileMimeType = fileMimeType;
        this.thumbnailLink = thumbnailLink;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.videoUrl = videoUrl;
        this.driveType = driveType;
        this.createdDateAndTime = createdDateAndTime;
        this.modifiedDateAndTime = modifiedDateAndTime;
        this.localStroageUrl = localStroageUrl;
        this.syncStatus = syncStatus;
        this.favorite = favorite;
        this.parentID = parentID;
    }
    /**
     * parentID can be replaced after construction, and null is accepted like any other value.
     */
    public void setParentID(String parentID){
        this.parentID = parentID;
    }
    public String getParentID(){
        return this.parentID;
    }
    public void setDriveType(String type){
        this.driveType = type;
    }
    public void setCreatedDateAndTime(String createdDateAndTime) {
        this.createdDateAndTime = createdDateAndTime;
    }
    public void setModifiedDateAndTime(String modifiedDateAndTime) {
        this.modifiedDateAndTime = modifiedDateAndTime;
    }
    public void setLocalStroageUrl(String localStroageUrl){
        this.localStroageUrl = localStroageUrl;
    }
    /**
     * The boolean flags are read back through isSyncStatus and isFavorite rather than get-prefixed
     * getters.
     */
    public void setSyncStatus(boolean syncStatus){
        this.syncStatus = syncStatus;
    }
    public void setFavorite(boolean favorite){
        this.favorite = favorite;
    }
    public String getDriveType(){
        return this.driveType;
    }
    public String getCreatedDateAndTime() {
        return createdDateAndTime;
    }
    public String getModifiedDateAndTime() {
        return modifiedDateAndTime;
    }
    public String getLocalStroageUrl(){
        return localStroageUrl;
    }
    public boolean isSyncStatus(){
        return syncStatus;
    }
    public boolean isFavorite(){
        return favorite;
    }
    /**
     * videoUrl is independent of fileType, and the holder does not require it for any type.
     */
    public void setVideoUrl(String url){
        this.videoUrl = url;
    }
    public String getVideoUrl(){
        return this.videoUrl;
    }
    public void setFileType(String fileType){
        this.fileType = fileType;
    }
    public void setFileID(String fileID){
        this.fileID = fileID;
    }
    public void setFileName(String fileName){
        this.fileName = fileName;
    }
    public void setFileMimeType(String fileMimeType){
        this.fileMimeType = fileMimeType;
    }
    public void setThumbnailLink(String thumbnailLink){
        this.thumbnailLink = thumbnailLink;
    }
    public String getFileType(){
        return fileType;
    }
    public String getFileID(){
        return fileID;
    }
    /**
     * Width and height have separate setters, so a caller changing both must call each, and
     * between the calls the pair is mixed.
     */
    public int getImageWidth(){
        return imageWidth;
    }
    public void setImageWidth(int width){
        this.imageWidth = width;
    }
    public void setImageHeight(int height){
        this.imageHeight = height;
    }
    public int getImageHeight(){
        return imageHeight;
    }
    public String getFileName(){
        return fileName;
    }
    public String getFileMimeType(){return fileMimeType;}
    public String getThumbnailLink(){
        return thumbnailLink;
    }
}
