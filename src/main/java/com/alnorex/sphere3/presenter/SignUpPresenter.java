/*
 * Backs the sign-up screen. It checks the user name, email and password and sends each result to
 * the view, where a null message means the input passed. It starts the Gmail and Microsoft sign-in
 * flows and passes their results on; the Microsoft result comes back through getResult, because
 * this presenter registers itself as the callback. On a background thread it finds or creates a
 * "DCIM" folder in the Drive root and saves that folder's id. It also records whether the user
 * skipped the account or saved a local one.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLoginResultCallBack;
import com.alnorex.sphere3.mvx.SignUpPageMVX;
import com.alnorex.sphere3.pref.AccountSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.EmailValidationUtil;
import com.alnorex.sphere3.util.PasswordStrengthChecker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

public class SignUpPresenter implements SignUpPageMVX.Presenter, MicrosoftLoginResultCallBack {

    /**
     * Receives every validation and sign-up result that this presenter produces.
     */
    private SignUpPageMVX.View mSignUpView;
    private Context mContext;
    private SignInSharedPref mSignInSharedPref;
    private AccountSharedPref mAccountSharedPref;

    public SignUpPresenter(SignUpPageMVX.View signUpView,Context context){
        mSignUpView = signUpView;
        mContext = context;
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        mAccountSharedPref = AccountSharedPref.instance(mContext);
    }

    @Override
    public void createAverFolderInGDrive(UserCredentials credentials) {

        // The Drive calls block on the network, so they run on a new thread. Nothing is reported
        // back to the view, and an IOException is only printed.
        new Thread(() -> {
            try {
                FileList result = null;
                boolean avrFolderExists=false;
                String avrFolderId = null;

                // Page through the root folder looking for an untrashed "DCIM" folder
                String pageToken = null;
                // The first request sends a null page token. The loop stops when the response has
                // no next page token.
                do {
                    result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("mimeType ='application/vnd.google-apps.folder' and trashed = false and 'root' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed)")
                            .setPageToken(pageToken)
                            .execute();

                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        // Each match overwrites the saved id, so if several folders match across
                        // pages, the last one seen is kept.
                        if (!file.getTrashed() && file.getName().equals("DCIM")) {
                            avrFolderExists = true;
                            avrFolderId = file.getId();
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // The folder is created here if it is missing. In either case its id is
                // stored.
                if (avrFolderExists == false) {
                    // No parent is set on the new folder's metadata.
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setName("DCIM");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file = GsuiteLogin.getGoogleDriveApiInstance().files()
                            .create(fileMetadata)
                            .setFields("id")
                            .execute();
                    Log.d("SignupActivity", "File created for user = " + credentials.getUserName() + " file is = " + file.getId());

                    Log.d("SignupActivity", "GdriveAverFolderId: " + file.getId());
                    // The id is written to the preferences and to the database row found by email
                    // and login type.
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(credentials.getEmail(),credentials.getLoginType(),file.getId());
                } else {
                    Log.d("SignupActivity", "GdriveAverFolderId: " + avrFolderId);
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(avrFolderId);
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(credentials.getEmail(),credentials.getLoginType(),avrFolderId);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }).start();
    }

    @Override
    public void validateUserName(String userName) {
        // Only null or an empty string fails this check; a name made only of spaces passes.
        if(userName==null || userName.equals("")){
            mSignUpView.userNameValidationResult(mContext.getString(R.string.username_validation_error));
        }else {
            mSignUpView.userNameValidationResult(null);
        }
    }

    @Override
    public void validateEmail(String email) {
        // The lookup runs on the calling thread before the format check and only finds
        // "localLogin" rows. A format error is reported before a duplicate-email error.
        String emailStoredInDb = AVerDatabase.instance(mContext.getApplicationContext()).userDataDao().checkUserExists(email, "localLogin");
        if(!EmailValidationUtil.isValidEmail(email)){
            mSignUpView.emailValidationResult(mContext.getString(R.string.email_validation_error));
        }else if(emailStoredInDb!=null && emailStoredInDb.equals(email)){
            mSignUpView.emailValidationResult(mContext.getString(R.string.email_already_exists));
        }  else {
            mSignUpView.emailValidationResult(null);
        }
    }

    @Override
    public void validatePassword(String password) {
        // The view receives the strength result as it is and decides how to show it.
        PasswordStrengthChecker passwordStrength = PasswordStrengthChecker.calculateStrength(password);
        mSignUpView.passwordValidationResult(passwordStrength);

    }



    @Override
    public void showSignUpWithGmailOption() {
        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        // The client is set before the chooser is shown.
        gsuiteLogin.setGsuiteClient();
        gsuiteLogin.showSignInOptionWithGmail();
    }

    @Override
    public void signUpWithGmail(Intent data) {
        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        GoogleSignInAccount googleSignInAccount = gsuiteLogin.signUpWithGmailAccountSelected(data);
        mSignUpView.signUpWithGmailResult(googleSignInAccount);
    }

    @Override
    public void showSignUpWithMicrosoftOption() {
        // Passing this presenter makes getResult receive the chosen email.
        MicrosoftLogin microsoftLogin = new MicrosoftLogin(mContext,SignUpPresenter.this);
        microsoftLogin.showSignInOptionWithMicroSoft();
    }

    @Override
    public void skipAccount(boolean isSkipped) {
        // Marks the account as skipped, then tells the view.
        mSignInSharedPref.setSkippedAccount(true);
        mSignUpView.skipAccountResult();
    }

    @Override
    public void saveNewAccountDetails(UserCredentials credentials) {
        // Clears any earlier skip flag. The view is told before the account is stored under its
        // email.
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setSignedIn(credentials);
        mSignUpView.signUpWithLocalResult(credentials);
        mAccountSharedPref.storeAccount(credentials.getEmail(),credentials);
    }


    @Override
    public void getResult(String email) {
        // Forwards the email from the Microsoft sign-in flow to the view.
        mSignUpView.signUpWithMicrosoftResult(email);
    }
}
