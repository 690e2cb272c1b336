/*
 * Backs a login screen. It checks emails and passwords against locally stored users and records
 * sign-in state in shared preferences. It also starts the Google and Microsoft sign-in flows and
 * makes sure a Drive folder exists for a Google user. Results go back to the view through
 * LoginPageMVX.View callbacks, and Microsoft sign-in reports back through getResult because the
 * presenter passes itself in as the MicrosoftLoginResultCallBack. Database calls run on the
 * calling thread, while createAverFolderInGDrive does its Drive and storage work on a thread of
 * its own.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLoginResultCallBack;
import com.alnorex.sphere3.mvx.LoginPageMVX;
import com.alnorex.sphere3.pref.AccountSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.EmailValidationUtil;
import com.alnorex.sphere3.util.PasswordVerificationUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

public class LoginPresenter implements LoginPageMVX.Presenter, MicrosoftLoginResultCallBack {

    private LoginPageMVX.View mLoginView;
    private Context mContext;
    private AccountSharedPref mAccountSharedPref;
    private SignInSharedPref mSignInSharedPref;
    private final static String TAG = "LoginPresenterImplem";

    public LoginPresenter(LoginPageMVX.View view, Context context) {
        mLoginView = view;
        mContext = context;
        mAccountSharedPref = AccountSharedPref.instance(mContext);
        mSignInSharedPref = SignInSharedPref.instance(mContext);
    }

    @Override
    public void validateEmail(String email) {
        // The format is checked first, and only a well-formed email is then looked up among
        // "localLogin" users. Passing null to the view means the email is valid.
        if (!EmailValidationUtil.isValidEmail(email))
            mLoginView.emailValidationResult(mContext.getString(R.string.email_validation_error));
        else if (AVerDatabase.instance(mContext.getApplicationContext()).userDataDao().isUserExistsInDB(email, "localLogin") == null)
            mLoginView.emailValidationResult(mContext.getString(R.string.email_doesnot_exists));
        else {
            mLoginView.emailValidationResult(null);
        }
    }

    @Override
    public void validatePassword(String email, String password) {
        if (email != null) {
            // The stored user is fetched before the password is checked, so an empty password is
            // reported ahead of an unknown user.
            UserData storedUser = AVerDatabase.instance(mContext.getApplicationContext()).userDataDao().getUserdata(email, "localLogin");
            if (password == null || password.equals("")) {
                mLoginView.passwordValidationResult(mContext.getString(R.string.password_validation_error), null);
            } else if (storedUser == null) {
                mLoginView.passwordValidationResult(mContext.getString(R.string.password_doesnot_exists), null);
            } else if (storedUser.password() == null || !PasswordVerificationUtil.isPasswordMatching(password, storedUser.password())) {
                Log.d(TAG, "Stored password does not match entered password");
                mLoginView.passwordValidationResult(mContext.getString(R.string.password_doesnot_exists), null);
            } else
                mLoginView.passwordValidationResult(null, storedUser.userName());
        } else {
            // A null email gets the same message as an empty password.
            mLoginView.passwordValidationResult(mContext.getString(R.string.password_validation_error), null);
        }
    }

    @Override
    public void skipAccount(boolean skipped) {
        mSignInSharedPref.setSkippedAccount(true);
        mLoginView.skipAccountResult();
    }

    @Override
    public void showSignUpWithGmailOption() {
        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        gsuiteLogin.setGsuiteClient();
        gsuiteLogin.showSignInOptionWithGmail();
    }

    @Override
    public void signUpWithGmail(Intent data) {
        // A new GsuiteLogin turns the sign-in result Intent into an account, which is passed to
        // the view unchanged.
        GoogleSignInAccount googleSignInAccount = new GsuiteLogin(mContext).signUpWithGmailAccountSelected(data);
        mLoginView.signUpWithGmailResult(googleSignInAccount);
    }

    @Override
    public void showSignUpWithMicrosoftOption() {
        // Passing this presenter as the callback is what routes the finished Microsoft sign-in to
        // getResult.
        MicrosoftLogin microsoftLogin = new MicrosoftLogin(mContext,this);
        microsoftLogin.showSignInOptionWithMicroSoft();
    }

    @Override
    public void saveLocalLoginDetails(UserCredentials credentials) {
        // Clearing the skipped flag lets a real sign-in replace an earlier skip.
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setSignedIn(credentials);
    }

    @Override
    public void saveGmailLoginDetails(UserCredentials credentials) {
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setSignedIn(credentials);
        // Gmail differs from Microsoft only here: it also marks the Drive library as signed in.
        mSignInSharedPref.setGDriveLibrarySignedIn(credentials);
        mAccountSharedPref.storeAccount(credentials.getEmail(), credentials);
    }

    @Override
    public void saveMicrosoftLoginDetails(UserCredentials credentials) {
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setSignedIn(credentials);
        mAccountSharedPref.storeAccount(credentials.getEmail(), credentials);
    }

    @Override
    public void createAverFolderInGDrive(final UserCredentials credentials) {
        new Thread(() -> {
            // A null token asks for the first page. The loop keeps requesting pages until Drive
            // returns no next-page token, scanning non-trashed folders directly under the root.
            String pageToken = null;
            try {
                boolean isAverFolderExistsInGdrive = false;
                String averFolderId = null;
                do {
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("mimeType ='application/vnd.google-apps.folder' and trashed = false and 'root' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File file : result.getFiles()) {
                        if (!file.getTrashed()) {
                            // If several root folders share this name, the id of the last one seen
                            // is kept.
                            if (file.getName().equals("DCIM")) {
                                isAverFolderExistsInGdrive = true;
                                averFolderId = file.getId();
                            }
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // With no match, a folder is created; since no parent is set, Drive places it in
                // the root. Either way the folder id goes to both shared preferences and the
                // user's database row.
                if (!isAverFolderExistsInGdrive) {
                    File fileMetaData = new File();
                    fileMetaData.setName("DCIM");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    File file = GsuiteLogin.getGoogleDriveApiInstance().files().create(fileMetaData).setFields("id").execute();
                    Log.d("DashboardActivity", "File created for user = " + credentials.getUserName() + " file is = " + file.getId());
                    Log.d(TAG, "GdriveAverFolderId: " + file.getId());
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(credentials.getEmail(), credentials.getLoginType(), file.getId());
                } else {
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(averFolderId);
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(credentials.getEmail(), credentials.getLoginType(), averFolderId);
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }).start();
    }

    @Override
    public void insertMicrosoftLoginDetailsInDB(String email) {
        String userName = email.substring(0, email.indexOf("@"));
        // A row is inserted only when no "microsoftLogin" user with this email exists, so repeated
        // sign-ins add no duplicates.
        if (AVerDatabase.instance(mContext.getApplicationContext()).userDataDao().isUserExistsInDB(email, "microsoftLogin") == null) {
            AVerDatabase.instance(mContext.getApplicationContext()).userDataDao().
                    insert(new UserData(email,
                            null,
                            userName, "microsoftLogin", true, null, null,
                            null, null, null, null));
        }
    }

    @Override
    public void getResult(String loginType) {
        // Forwards the login type from the Microsoft flow to the view.
        mLoginView.signUpWithMicrosoftResult(loginType);
    }
}
