package com.alnorex.sphere3.mvx;

import android.content.Intent;

import com.alnorex.sphere3.model.UserCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Presenter and view contract for the dashboard's account area. The presenter offers sign-in
 * through YouTube, Gmail and Microsoft, saves credentials and creates a folder in Google Drive.
 * The view gets a Google account or a Microsoft account string, plus a folder id.
 */
public interface DashboardPageMVX {
    interface Presenter {
        void showSignUpWithYouTubeOption();
        void showSignUpWithGmailOption();
        void showSignUpWithMicrosoftOption();
        void loginOrLogout();
        void signUpWithLibraryYouTube(Intent data);
        void signUpWithLibraryGmail(Intent data);
        void saveSignInMicrosoftDetails(UserCredentials userCredentials);
        void saveGmailLibraryLoginDetails(UserCredentials userCredentials);
        /**
         * Same signature as in the login and sign-up contracts, with the new folder id returned
         * through onSuccessOfAVerFolderCreation.
         */
        void createAverFolderInGDrive(UserCredentials userCredentials);
    }

    interface View {
        void signUpWithLibraryYouTubeResult(GoogleSignInAccount user);
        void signUpWithLibraryGmailResult(GoogleSignInAccount user);
        void signUpWithMicrosoftResult(String account);
        void onSuccessOfAVerFolderCreation(String folderId);
    }
}
