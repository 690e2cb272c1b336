/*
 * Presenter and view contract for browsing files from the camera screen. Presenter requests cover
 * Google sign-in and listings from Google Drive, local storage and OneDrive. The view receives
 * most listings as untyped ArrayList<Object>, so its implementation must know which model types
 * each list holds.
 */
package com.alnorex.sphere3.mvx;

import android.content.Intent;

import com.alnorex.sphere3.model.UserCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

public interface CameraScreenPageMVX {
    interface Presenter {
        void saveGmailLibraryLoginDetails(UserCredentials userCredentials);
        void signUpWithLibraryGmail(Intent data);
        void showGDriveFolderContent(String folderID, boolean isMyDriveSelected);
        void getAllFilesFolderFromGdrive(String folderId);
        void createAverFolderInGDrive(UserCredentials userCredentials);
        /**
         * Unlike getFavoriteFromGdrive, this takes an account type string, so a single call can be
         * aimed at one account kind.
         */
        void getFavoriteFromMyDrive(String accountType);
        void getFavoriteFromGdrive();
        void getLocalDriveFolderContent(String folderPath);
        void getLocalFilesData();
        void getOneDriveFiles(String folderId);
    }

    interface View {
        void signUpWithLibraryGmailResult(GoogleSignInAccount user);
        void showAllFilesFromLocalDrive(ArrayList<Object> fileList);
        /**
         * The listing is delivered together with a folder id string, while the other Google Drive
         * callbacks carry files only.
         */
        void showAllFilesFolderFromGdrive(String previousFolderId, ArrayList<Object> files);
        void showFavoriteFromMyDrive(ArrayList<Object> files);
        void showFavoriteFromGDrive(ArrayList<Object> files);
        void onSuccessOfAVerFolderCreation(String folderId);
        void showOneDriveData(ArrayList<Object> objectList);
    }
}
