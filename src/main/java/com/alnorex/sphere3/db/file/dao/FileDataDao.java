/*
 * Declares the database operations on FileData rows: loading all of them, inserting one row or a
 * batch, looking files up by file id and emailID, filtering by drive type and folder flag, and
 * updating or deleting rows. Most lookups and changes pair a file id with an emailID.
 */
package com.alnorex.sphere3.db.file.dao;

import com.alnorex.sphere3.db.file.entity.FileData;

import java.util.ArrayList;
import java.util.List;

public interface FileDataDao {
    List<FileData> loadAll();

    /**
     * The result is a boxed Long, so a caller that unboxes it must allow for null.
     */
    Long insert(FileData fileData);

    void insertAllFileData(ArrayList<FileData> fileData);

    String checkFileExists(String fileId, String emailID);

    List<FileData> getFavoriteFilesBasedOnDriveTypeAndEmailID(String driveType, boolean isFolder, String emailID);

    List<FileData> getQuickAccessFiles(String driveType, boolean isFolder, String emailID);

    List<FileData> getAllFilesBasedOnDrive(int linkedUserID);

    List<FileData> getAllFilesBasedOnDriveTypeAndEmailID(int linkedUserID);

    void updateFile(String fileId, boolean updatedDate, String emailID);

    boolean getFavoriteStatus(String fileId, String emailID);

    boolean getQuickAccessStatus(String fileId, String emailID);

    int deleteFile(String driveType);

    int deleteFileByFileId(String id, String emailID);

    int deleteQAccessFile(String fileId, String emailID);

    void updateFileOnMove(String fileId, String toBeMovedToFolderID, boolean updatedDate, String emailID);

    void updateFavoriteEdit(String fileId, String toBeMovedToFolderID, String updatedDate, boolean qAccess, boolean favorite, String emailID);

    void updateQuickAccess(String fileId, boolean qAccess, String emailID);

    void updateQuickAccessAndFavorite(String fileId, String toBeMovedToFolderID, String updatedDate, boolean qAccess, boolean fav, String emailID);
}
