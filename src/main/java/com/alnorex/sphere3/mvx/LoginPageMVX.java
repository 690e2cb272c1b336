package com.alnorex.sphere3.mvx;

import android.content.Intent;

import com.alnorex.sphere3.model.UserCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface LoginPageMVX {
    interface Presenter {
        void validateEmail(String email);

        /**
         * Both the new and the old password are passed, and passwordValidationResult hands both
         * back.
         */
        void validatePassword(String newPassword, String oldPassword);

        void saveLocalLoginDetails(UserCredentials userCredentials);

        void showSignUpWithGmailOption();

        void showSignUpWithMicrosoftOption();

        void signUpWithGmail(Intent data);

        void saveGmailLoginDetails(UserCredentials userCredentials);

        void saveMicrosoftLoginDetails(UserCredentials userCredentials);

        void createAverFolderInGDrive(UserCredentials userCredentials);

        /**
         * Answered by skipAccountResult, which carries no data.
         */
        void skipAccount(boolean isSkipSelected);

        void insertMicrosoftLoginDetailsInDB(String name);
    }

    interface View {
        void signUpWithGmailResult(GoogleSignInAccount user);

        void passwordValidationResult(String newPassword, String oldPassword);

        void emailValidationResult(String email);

        /**
         * Microsoft sign-in returns only an account string, unlike the GoogleSignInAccount of the
         * Gmail result.
         */
        void signUpWithMicrosoftResult(String account);

        void skipAccountResult();
    }
}
