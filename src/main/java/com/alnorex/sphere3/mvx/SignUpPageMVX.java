/*
 * Presenter and view contract for creating an account by Gmail, Microsoft or local details. User
 * name and email checks return error strings, while the password check returns a
 * PasswordStrengthChecker object. A finished local sign-up hands the UserCredentials back to the
 * view.
 */
package com.alnorex.sphere3.mvx;

import android.content.Intent;

import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.util.PasswordStrengthChecker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface SignUpPageMVX {
    interface Presenter {
        void showSignUpWithGmailOption();
        void showSignUpWithMicrosoftOption();
        void signUpWithGmail(Intent data);
        void validateUserName(String userName);
        void validateEmail(String email);
        void validatePassword(String password);
        void saveNewAccountDetails(UserCredentials userCredentials);
        void createAverFolderInGDrive(UserCredentials userCredentials);
        void skipAccount(boolean isSkipSelected);
    }

    interface View {
        void signUpWithGmailResult(GoogleSignInAccount user);
        void userNameValidationResult(String errorMessage);
        void emailValidationResult(String errorMessage);
        void passwordValidationResult(PasswordStrengthChecker isPasswordStrong);
        void signUpWithMicrosoftResult(String account);
        /**
         * Only the local path returns full UserCredentials; the Gmail and Microsoft paths return a
         * Google account or an account string.
         */
        void signUpWithLocalResult(UserCredentials userCredentials);
        void skipAccountResult();
    }
}
