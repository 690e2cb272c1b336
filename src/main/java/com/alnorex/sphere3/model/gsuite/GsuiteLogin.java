/*
 * Runs Google sign-in for two uses, Drive and YouTube, and publishes the resulting API clients and
 * an access token through static fields shared by every instance and caller. A caller first picks
 * a flow with setGsuiteClient or setGsuiteClientForYouTube, then launches the sign-in screen from
 * an Activity context. The result intent goes to the matching signUpWith...AccountSelected method,
 * which builds the API client and starts a background token fetch. checkSignedIn restores the
 * Drive client for an account already signed in, and the static getters return null until their
 * values are set.
 */
package com.alnorex.sphere3.model.gsuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnorex.sphere3.constant.AppConstant;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GsuiteLogin {
    private final static String TAG = "GsuiteLogin";
    /**
     * Scope string passed to GoogleAuthUtil.getToken: the token covers profile and email, not the
     * Drive or YouTube scopes requested at sign-in.
     */
    private final static String GOOGLE_OAUTH_2 = "oauth2:profile email";

    /**
     * Static, so a client built by one instance is seen by all, and each later sign-in replaces
     * it.
     */
    private static Drive mGoogleDriveApi;
    private static YouTube mYouTubeApiInstance;
    private Context mContext;
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions mGoogleSignInOption;
    /**
     * Written from background threads, so it may still be null, or an earlier account's token,
     * right after a sign-in call returns.
     */
    private static String mGoogleAccessToken;

    public GsuiteLogin(Context context) {
        mContext = context;
    }
    /**
     * Must run before showSignInOptionWithGmail or signOutFromGmailAccount; it replaces any
     * YouTube setup on this instance, since both flows share the same two fields.
     */
    public void setGsuiteClient() {
        mGoogleSignInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, mGoogleSignInOption);
    }
    public void setGsuiteClientForYouTube() {
        mGoogleSignInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(YouTubeScopes.YOUTUBE))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, mGoogleSignInOption);
    }
    public void showSignInOptionWithGmail() {
        try {
            Intent signIn = mGoogleSignInClient.getSignInIntent();
            // A non-Activity context cannot receive a result, so nothing is launched; if no client
            // was set up, the null client throws and the catch only prints it.
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(signIn, AppConstant.GSUITE_SIGN_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void showSignInOptionWithYouTube() {
        try {
            Intent signIn = mGoogleSignInClient.getSignInIntent();
            // A distinct request code lets the Activity tell this result apart from the Drive
            // sign-in result.
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(signIn, AppConstant.GSUITE_SIGN_IN_FOR_YOUTUBE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Takes the sign-in result intent and returns the account only if it has an email; a cancelled
     * or failed sign-in makes getResult throw ApiException, which the catch turns into null.
     */
    public GoogleSignInAccount signUpWithGmailAccountSelected(Intent intent) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                return null;
            } else {
                if (account.getAccount() != null) {
                    // GoogleAuthUtil.getToken blocks on the network, so it runs on its own thread,
                    // and this method returns without waiting for it.
                    Thread thread = new Thread(() -> {
                        try {
                            mGoogleAccessToken = GoogleAuthUtil.getToken(mContext, account.getAccount(), GOOGLE_OAUTH_2);
                        } catch (GoogleAuthException | IOException e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                }
                List<String> scopes = new ArrayList<>();
                scopes.add(DriveScopes.DRIVE);
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        mContext, scopes);
                credential.setSelectedAccount(account.getAccount());
                // The Drive client is stored even when the account has no email and null is
                // returned below.
                mGoogleDriveApi = new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setRootUrl(AppConstant.GOOGLE_API_ROOT).setApplicationName("Sphere3")
                        .build();
                if (account.getEmail() != null) {
                    return account;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public GoogleSignInAccount signUpWithYouTubeAccountSelected(Intent intent) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                return null;
            } else {
                if (account.getAccount() != null) {
                    Thread thread = new Thread(() -> {
                        try {
                            mGoogleAccessToken = GoogleAuthUtil.getToken(mContext, account.getAccount(), GOOGLE_OAUTH_2);
                        } catch (GoogleAuthException | IOException e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                }
                List<String> scopes = new ArrayList<>();
                // Same steps as the Drive flow, but the credential and client carry the YouTube
                // scope and are stored in mYouTubeApiInstance.
                scopes.add(YouTubeScopes.YOUTUBE);
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        mContext, scopes);
                credential.setSelectedAccount(account.getAccount());
                mYouTubeApiInstance = new YouTube.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(), credential)
                        .setRootUrl(AppConstant.GOOGLE_API_ROOT).setApplicationName("Sphere3")
                        .build();
                if (account.getEmail() != null) {
                    return account;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void signOutFromGmailAccount() {
        // Returns quietly when neither setup method ran on this instance, since there is no client
        // to sign out.
        if(mGoogleSignInClient == null){
            return;
        }
        // mContext must be an Activity here because the cast is unconditional, and the listener is
        // tied to that Activity's lifecycle.
        mGoogleSignInClient.signOut().addOnCompleteListener(
                (Activity) mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d(TAG, "LoggedOut from gmail");
                    }
                });
    }

    public boolean checkSignedIn(String preGAccount) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if(account == null){
            return false;
        }else {
            // The token fetch and the Drive client rebuild happen on this thread, so a true result
            // does not mean getGoogleDriveApiInstance is ready yet.
            Thread thread = new Thread(() -> {
                try {
                    if (account.getAccount() != null) {
                        mGoogleAccessToken = GoogleAuthUtil.getToken(mContext, account.getAccount(), GOOGLE_OAUTH_2);
                        List<String> scopes = new ArrayList<>();
                        scopes.add(DriveScopes.DRIVE);
                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                mContext, scopes);
                        credential.setSelectedAccount(account.getAccount());

                        mGoogleDriveApi = new Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                new GsonFactory(),
                                credential)
                                .setRootUrl(AppConstant.GOOGLE_API_ROOT).setApplicationName("Sphere3")
                                .build();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    e.printStackTrace();
                }
            });
            thread.start();
        }
        return account.getEmail() != null && account.getEmail().equals(preGAccount);
    }

    /**
     * Returns whatever the last successful token thread stored, or null before any fetch has
     * succeeded.
     */
    public static String getGoogleAccessToken(){
        if(mGoogleAccessToken != null){
            return mGoogleAccessToken;
        }else {
            return null;
        }
    }
    /**
     * May be null before any Drive sign-in, or before the thread in checkSignedIn finishes.
     */
    public static Drive getGoogleDriveApiInstance(){
        if(mGoogleDriveApi != null){
            return mGoogleDriveApi;
        }else {
            return null;
        }
    }
    public static YouTube getYouTubeApiInstance(){
        if(mYouTubeApiInstance != null){
            return mYouTubeApiInstance;
        }else {
            return null;
        }
    }
    /**
     * A null argument is ignored, so this cannot clear the stored YouTube client.
     */
    public static void setYouTubeApiInstance(YouTube yTbApi){
        if(yTbApi != null){
            mYouTubeApiInstance = yTbApi;
        }
    }

}
