/*
 * Presenter and view contract for login by local credentials, Gmail or Microsoft, plus skipping
 * account setup. Email and password checks report error text to the view. Successful sign-ins are
 * handed back as a Google account or a Microsoft account string.
 */
package com.alnorex.sphere3.mvx;

import android.content.Intent;

import com.alnorex.sphere3.model.UserCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface LoginPageMVX {
    interface Presenter {
        void validateEmail(String email);

        /**
         * The e-mail and the password are passed, and passwordValidationResult hands back an error
         * message or the user name.
         */
        void validatePassword(String email, String password);

        void saveLocalLoginDetails(UserCredentials userCredentials);

        void showSignUpWithGmailOption();

        void showSignUpWithMicrosoftOption();

        void signUpWithGmail(Intent data);

        void saveGmailLoginDetails(UserCredentials userCredentials);

        void saveMicrosoftLoginDetails(UserCredentials userCredentials);

        void createAverFolderInGDrive(UserCredentials userCredentials);

        /**
         * Shared with the onboarding and sign-up contracts, with skipAccountResult as the view
         * side.
         */
        void skipAccount(boolean isSkipSelected);

        /**
         * Takes only an email, while saveMicrosoftLoginDetails takes a full UserCredentials.
         */
        void insertMicrosoftLoginDetailsInDB(String email);
    }

    interface View {
        void signUpWithGmailResult(GoogleSignInAccount user);

        void passwordValidationResult(String errorMessage, String userName);

        void emailValidationResult(String errorMessage);

        void signUpWithMicrosoftResult(String account);

        void skipAccountResult();
    }
}
