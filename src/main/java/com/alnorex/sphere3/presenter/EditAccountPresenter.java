/*
 * Backs the edit-account screen. It checks an email's format and a password's strength and hands
 * each result to the view. Its logout sends a guest straight to LoginActivity. Otherwise it signs
 * out the Google Drive, Microsoft, OneDrive and local accounts in both the sign-in preferences and
 * the user table, resets the default drive and the skipped flag, and opens LoginActivity with the
 * "fromEditAccount" extra.
 */
package com.alnorex.sphere3.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.LoginActivity;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.mvx.EditAccountPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.EmailValidationUtil;
import com.alnorex.sphere3.util.PasswordStrengthChecker;

public class EditAccountPresenter implements EditAccountPageMVX.EditAccountPresenter {

    private EditAccountPageMVX.EditAccountView mEditAccountView;
    private Context mContext;
    private AVerDatabase mDB;
    private SignInSharedPref mSignInSharedPref;

    public EditAccountPresenter(Context context, EditAccountPageMVX.EditAccountView view) {
        mContext = context;
        mEditAccountView = view;
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        mDB = AVerDatabase.instance(mContext.getApplicationContext());
    }

    @Override
    public void validateEmail(String email) {
        if (!EmailValidationUtil.isValidEmail(email))
            mEditAccountView.emailValidationResult(mContext.getString(R.string.email_validation_error));
        else {
            mEditAccountView.emailValidationResult(null);
        }
    }

    @Override
    public void validatePassword(String password) {
        PasswordStrengthChecker passwordStrengthChecker = PasswordStrengthChecker.calculateStrength(password);
        mEditAccountView.passwordValidationResult(passwordStrengthChecker);
    }

    @Override
    public void logoutFromApp() {
        try {
            // A user is a guest only when neither the signed-in flag nor the OneDrive flag is set;
            // a guest leaves without any preference being reset.
            if (!mSignInSharedPref.isSignedIn() && !mSignInSharedPref.isOneDriveSignedIn()) {        //The user directly skipped login page and used app as guest
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("fromEditAccount", "fromEditAccount");
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                return;
            } else {                //user has logged into app and wanted to logout
                // Providers are signed out one after another. An exception stops the rest but is
                // caught, so the reset below still runs.
                try {
                if (mSignInSharedPref.isGDriveSignedIn()) {
                    GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
                    gsuiteLogin.setGsuiteClient();
                    gsuiteLogin.signOutFromGmailAccount();
                    mSignInSharedPref.removeSignedInCredentials(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                    // The "gmailLogin" type must match how the row was stored; the other providers
                    // use "microsoftLogin", "oneDriveLogin" and "localLogin".
                    mDB.userDataDao().updateLogout(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail(), "gmailLogin", false);
                }
                if (mSignInSharedPref.isMicrosoftSignedIn()) {
                    MicrosoftLogin microsoftLogin = new MicrosoftLogin(mContext,null);
                    microsoftLogin.signOutFromMicrosoftAccount();
                    mSignInSharedPref.removeMicrosoftSigninCredentilas(mSignInSharedPref.getMicrosoftSignedIn().getEmail());
                    mDB.userDataDao().updateLogout(mSignInSharedPref.getMicrosoftSignedIn().getEmail(), "microsoftLogin", false);
                }
                // The null check keeps getEmail from being called when no OneDrive credentials
                // exist.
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
                    Log.e("EditAccountPresenter", "Error while signing out of accounts", e);
                }
            }
            // Resets the default drive, the skipped flag and the currently signed account before
            // returning to login.
            mSignInSharedPref.setDefaultDrive(null);
            mSignInSharedPref.setSkippedAccount(false);
            mSignInSharedPref.removeCurrentlySignedAccount(null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Both exits carry the "fromEditAccount" extra, so the login screen sees the same
            // origin whether the user was a guest or signed in.
            intent.putExtra("fromEditAccount", "fromEditAccount");
            mContext.startActivity(intent);
            // finish applies only when the context is an Activity, which takes the edit screen off
            // the back stack.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            // Failures are only logged, so the user may stay on the edit screen.
            Log.e("EditAccountPresenter", "Error during logout", e);
        }
    }
}
