/*
 * Drives the dashboard screen's account actions. It sends a guest back to the login screen. For a
 * signed-in user it signs each linked account out of its provider, the sign-in preferences and the
 * user table, then resets the stored drive state. It also starts the Gmail, YouTube and Microsoft
 * sign-in flows. Google results come back as an Intent passed to the signUp methods, while the
 * Microsoft result arrives through getResult because this presenter registers itself as the
 * callback. After a Gmail library account is saved, createAverFolderInGDrive finds or creates a
 * root "DCIM" folder on a worker thread and gives its id to the view.
 */
package com.alnorex.sphere3.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnorex.sphere3.activity.LoginActivity;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLoginResultCallBack;
import com.alnorex.sphere3.mvx.DashboardPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

public class DashboardPresenter implements DashboardPageMVX.Presenter, MicrosoftLoginResultCallBack {

    private DashboardPageMVX.View dashboardView;
    /**
     * Used both to start LoginActivity and, when it is an Activity, to finish it; any other
     * Context only launches the login screen.
     */
    private Context mContext;
    private SignInSharedPref mSignInSharedPref;
    private AVerDatabase mDB;

    public DashboardPresenter(Context context, DashboardPageMVX.View view) {
        mContext = context;
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        dashboardView = view;
        mDB = AVerDatabase.instance(mContext.getApplicationContext());
    }

    @Override
    public void loginOrLogout() {
        try {
            // A user counts as a guest only when neither the general signed-in flag nor the
            // OneDrive flag is set; any other combination takes the sign-out path.
            if (!mSignInSharedPref.isSignedIn() && !mSignInSharedPref.isOneDriveSignedIn()) {        //The user directly skipped login page and used app as guest
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("fromDashboard", "fromDashboard");
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                return;
            } else {                //user has logged into app and wanted to logout
                // Each provider is checked on its own, so several linked accounts are signed out
                // in one pass. An exception in one provider skips the ones after it, but it is
                // caught here so the shared reset below still runs.
                try {
                if (mSignInSharedPref.isGDriveSignedIn()) {
                    GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
                    gsuiteLogin.setGsuiteClient();
                    gsuiteLogin.signOutFromGmailAccount();
                    mSignInSharedPref.removeSignedInCredentials(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                    // The login type string must match the one the row was stored under:
                    // "gmailLogin" here, and "microsoftLogin", "oneDriveLogin" and "localLogin"
                    // below.
                    mDB.userDataDao().updateLogout(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail(), "gmailLogin", false);
                }
                if (mSignInSharedPref.isMicrosoftSignedIn()) {
                    // Signing out needs no result, so no callback is passed.
                    MicrosoftLogin microsoftLogin = new MicrosoftLogin(mContext,null);
                    microsoftLogin.signOutFromMicrosoftAccount();
                    mSignInSharedPref.removeMicrosoftSigninCredentilas(mSignInSharedPref.getMicrosoftSignedIn().getEmail());
                    mDB.userDataDao().updateLogout(mSignInSharedPref.getMicrosoftSignedIn().getEmail(), "microsoftLogin", false);
                }
                // The null check keeps the getEmail calls below from running when no OneDrive
                // credentials were ever stored.
                if(mSignInSharedPref.getOneDriveSignedIn() != null) {
                    if (mSignInSharedPref.isOneDriveSignedIn()) {
                        CoreApplication.getsInstance().signOutOneDrive();
                        mSignInSharedPref.removeOneDriveSigninCredentilas(mSignInSharedPref.getOneDriveSignedIn().getEmail());
                        mDB.userDataDao().updateLogout(mSignInSharedPref.getCurrentlySignedInCredentials().getEmail(), "oneDriveLogin", false);
                    }
                }
                if (mSignInSharedPref.isLocalSignedIn()) {
                    mSignInSharedPref.removeLocalSigninCredentilas(mSignInSharedPref.getLocalLibrarySignedIn().getEmail());
                    mDB.userDataDao().updateLogout(mSignInSharedPref.getLocalLibrarySignedIn().getEmail(), "localLogin", false);
                }
                } catch (Exception e) {
                    Log.e("DashboardPresenter", "Error while signing out of accounts", e);
                }
            }
            // Runs after both the successful and the failed sign-out path. It clears the current
            // library drive, the default drive, the skipped flag and the currently signed account,
            // so the login screen starts from an empty state.
            CoreApplication.setCurrentLibraryDrive(null);
            mSignInSharedPref.setDefaultDrive(null);
            mSignInSharedPref.setSkippedAccount(false);
            mSignInSharedPref.removeCurrentlySignedAccount(null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            // Finishing only when the context is an Activity takes the dashboard off the back
            // stack; otherwise the login screen is simply launched on top.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            Log.e("DashboardPresenter", "Error during logout", e);
        }
    }

    @Override
    public void showSignUpWithGmailOption() {
        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        gsuiteLogin.setGsuiteClient();
        gsuiteLogin.showSignInOptionWithGmail();
    }

    @Override
    public void showSignUpWithYouTubeOption() {
        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        gsuiteLogin.setGsuiteClientForYouTube();
        gsuiteLogin.showSignInOptionWithYouTube();
    }

    @Override
    public void showSignUpWithMicrosoftOption() {
        MicrosoftLogin microsoftLogin = new MicrosoftLogin(mContext,this);
        microsoftLogin.showSignInOptionWithMicroSoft();
    }

    @Override
    public void saveSignInMicrosoftDetails(UserCredentials credentials) {
        mSignInSharedPref.setSignedIn(new UserCredentials(null, credentials.getEmail(), null, "microsoftLogin", null));
    }

    @Override
    public void signUpWithLibraryGmail(Intent data) {
        GoogleSignInAccount googleSignInAccount = new GsuiteLogin(mContext).signUpWithGmailAccountSelected(data);
        dashboardView.signUpWithLibraryGmailResult(googleSignInAccount);
    }

    @Override
    public void signUpWithLibraryYouTube(Intent data) {
        GoogleSignInAccount youtubeSignInAccount = new GsuiteLogin(mContext).signUpWithYouTubeAccountSelected(data);
        dashboardView.signUpWithLibraryYouTubeResult(youtubeSignInAccount);
    }

    @Override
    public void saveGmailLibraryLoginDetails(UserCredentials credentials) {
        mSignInSharedPref.setSignedIn(true);
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setGDriveLibrarySignedIn(credentials);
    }

    @Override
    public void createAverFolderInGDrive(final UserCredentials credentials) {
        new Thread(() -> {
            String pageToken = null;
            try {
                boolean isAverFolderExistsInGdrive = false;
                String averFolderExistsId = null;
                do {
                    // The query already leaves out trashed items and anything not directly under
                    // root. The fields list asks for nextPageToken so paging works, and for
                    // trashed so the check below has a value.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("mimeType ='application/vnd.google-apps.folder' and trashed = false and 'root' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed)")
                            .setPageToken(pageToken)
                            .execute();
                    // Every non-trashed match overwrites the id and saves it to preferences at
                    // once, so with duplicate "DCIM" folders the last one listed wins.
                    for (File file : result.getFiles()) {
                        if (!file.getTrashed()) {
                            if (file.getName().equals("DCIM")) {
                                isAverFolderExistsInGdrive = true;
                                averFolderExistsId = file.getId();
                                SignInSharedPref.instance(mContext).setGdriveAverFolderId(averFolderExistsId);
                            }

                        }
                    }
                    // The first request passes a null token. Each later request passes the token
                    // from the previous response, and a null token ends the loop.
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!isAverFolderExistsInGdrive) {
                    // A folder created without parents lands in the Drive root, the same place the
                    // query searched.
                    File fileMetaData = new File();
                    fileMetaData.setName("DCIM");
                    fileMetaData.setMimeType("application/vnd.google-apps.folder");
                    // Only the id is requested back, since that is all that gets stored and passed
                    // to the view.
                    File file = GsuiteLogin.getGoogleDriveApiInstance().files().create(fileMetaData).setFields("id").execute();
                    Log.d("DashboardActivity","File created for user = " +credentials.getUserName() + " file is = " +  file.getId());
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                    // This view callback runs on the worker thread, not the main thread.
                    dashboardView.onSuccessOfAVerFolderCreation(file.getId());
                    // The user row for this email and login type is updated with the new folder id
                    // on a further thread.
                    new Thread(() -> {
                        SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                        AVerDatabase.instance(mContext).userDataDao().updateUserDetails(credentials.getEmail(),credentials.getLoginType(), file.getId());
                    }).start();
                } else {
                    // When the folder already exists, only preferences and the view get the id;
                    // the database row is not updated here.
                    dashboardView.onSuccessOfAVerFolderCreation(averFolderExistsId);
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }).start();
    }

    @Override
    public void getResult(String result) {
        dashboardView.signUpWithMicrosoftResult(result);
    }
}
