package com.alnorex.sphere3.mvx;

import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;

import java.util.ArrayList;

/**
 * Presenter and view contract for a file library spanning local storage, Google Drive and
 * OneDrive. Each drive has its own listing, query, move and folder-content calls. Shared
 * operations such as rename, refresh and delete take a plain Object, so the presenter must branch
 * on the runtime model type. View callbacks mostly carry ArrayList<Object> listings, and several
 * split the result into camera models, folders and files.
 */
public interface LibraryPageMVX {
    interface Presenter {
        void getLocalFileDetails();

        /**
         * The two booleans choose between My Drive and the shared view and between the library
         * page and other callers; their exact effect is left to the implementer.
         */
        void getAllFilesFolderFromGdrive(UserCredentials currentUserInformation, boolean isMyDriveSelected, boolean isInLibraryPage);

        void getAllFilesOfAverFolderFromGdrive(UserCredentials userCredentials, boolean isInLibraryPage);

        void getAllLocalFileFolders(String folderPath);

        void openOneDriveSearchFolder(String currentUserInformation, boolean isMyDriveSelected);

        void showGDriveFolderContent(String folderID, boolean isMyDriveSelected);

        void createAverFolderInGDrive(UserCredentials userCredentials);

        void getAllQueriedFilesFromGDrive(String searchName);

        void getFavoriteData(String selectedItem);

        void saveOneDriveLibraryLoginDetails();

        void getRecentFromDrive(String recentType, ArrayList<Object> object);

        void getOneDriveFiles(String nodeUrl, boolean isAverFolderAvailableInOneDrive);

        void getOneDriveFolderContent(String folderID, boolean isMyDriveSelected);

        void getAllQueriedFilesFromOneDrive(String selectedDrive, String queryText);

        /**
         * The Object parameter can carry any drive's file model, and isFromFavourite marks a call
         * made from the favourites listing.
         */
        void editMyDriveFavoriteFiles(Object object, String newFilename, boolean isFromFavourite);

        void refreshDriveData(Object object, String driveType);

        void renameGoogleFileFolders(GoogleDriveFileModel googleDriveFile, String newFilename, boolean isRenameFolder);

        void getLocalDriveFolderContent(LocalDriveFileModel localDriveFile, String selectedPath, boolean selected);

        /**
         * Local moves work on file system paths, while the OneDrive and Google Drive variants
         * below take file and folder ids.
         */
        void moveLocalDriveFiles(String sourcePath, String destinationPath, String name);

        void moveOneDriveFiles(String fileId, String folderId, String name);

        void moveGoogleDriveFiles(String fileId, String folderId, String name, boolean isFromFavourite);

        void getLocalDialogFolderContent(LocalDriveFileModel localDriveFile);

        void showGDriveDialogFolderContent(String folderID, boolean isMyDriveSelected);

        /**
         * isDeleteFolder separates folder deletion from file deletion, and the view is told the
         * outcome through deleteSuccessResponse with the drive name.
         */
        void deleteDriveFilesFolder(Object object, boolean isDeleteFolder);
    }

    interface View {
        /**
         * Local results come as three lists: camera models, folders and files.
         */
        void showAllFilesFromLocal(ArrayList<LibraryCameraModel> cameraFilesList, ArrayList<Object> localFileDriveFolderList, ArrayList<Object> localFileDriveFileList);

        void showAllFilesFolderFromGdrive(ArrayList<LibraryCameraModel> cameraFilesList, ArrayList<Object> gDriveFolderList, ArrayList<Object> gDriveFileList);

        void showFavoriteData(ArrayList<Object> gDriveFullFileList);

        void showGDriveFilesWithQuery(ArrayList<Object> gDriveFileListFilteredWithQuery);

        void showOneDriveFilesWithQuery(ArrayList<Object> oneDriveFileListFilteredWithQuery);

        /**
         * isDataFromOneDriveSearch lets the view tell a search result apart from a plain folder
         * listing with the same list shape.
         */
        void showOneDriveData(ArrayList<LibraryCameraModel> oneDriveFullFileList, ArrayList<Object> oneDriveFolderList, boolean isDataFromOneDriveSearch, ArrayList<Object> oneDriveFileList);

        void showRecentData(ArrayList<Object> gDriveFullFileList);

        void showOneDriveFolderData(ArrayList<Object> oneDriveFullFileList);

        void refreshDriveData();

        void showAllFilesOfAverFolderFromGdrive(boolean isFileEmpty, ArrayList<FileData> fileDataArrayList);

        void noInternetConnection();

        void onSuccessOfMoveLocalDriveFiles(boolean success, String drive);

        void showFileForDialogGdrive(ArrayList<Object> gDriveFileDialogList, Object localDriveFolderModel);

        /**
         * selectedFolderPath and localDriveFolderModel are Objects, so the same callback can carry
         * local or cloud folder models.
         */
        void showAllFilesFoldersForDialog(ArrayList<Object> localFileDialogFolderList, Object selectedFolderPath,
                                          String sourceFolderId, Object localDriveFolderModel);

        void showAllPreviousFilesFoldersForDialog(ArrayList<Object> localFileDialogFolderList, Object selectedFolderPath);

        void deleteSuccessResponse(boolean isFolderDeleted, String drive);

        void showAllNestedFilesFromLocal(ArrayList<Object> localDriveFilesList);
    }
}
