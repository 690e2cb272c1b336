/*
 * Records sign-in state for the app account and cloud library drives in the private preferences
 * file "currentlySignedInPref", through one lazily created instance and its cached editor. Each
 * sign-in method sets a boolean flag and stores the UserCredentials as Gson JSON under a
 * per-provider key, which the matching getter parses back. setSignedIn(UserCredentials) also
 * records the default drive and dispatches by login type to the Google, local or Microsoft method.
 * Remove methods clear flags and drop keys, and clearLoginPreferences signs out of OneDrive and
 * Google when the account was skipped.
 */
package com.alnorex.sphere3.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignInSharedPref {

    private static SignInSharedPref sInstance;
    private static final String SKIP_ACCOUNT = "skipAccount";
    private static final String MICROSOFT_SIGNED_IN = "microsoft_signed_in";
    private static final String SIGNED_IN = "signed_in";
    private static final String ONEDRIVE_SIGNED_IN = "onedrive_signed_in";
    private static final String GDRIVE_SIGNED_IN = "gdrive_signed_in";
    private static final String GDRIVE_AVER_FOLDER_ID = "gdrive_aver_folder_id";
    private static final String CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS = "currentlySignedInAccountDeatils";
    private static final String ONEDRIVE_LIBRARY_SIGNED_IN_DETAILS = "onedrive_lib_signed_in";
    private static final String MICROSOFT_SIGNED_IN_DETAILS = "microsoft_lib_signed_in";
    private static final String GDRIVE_LIBRARY_SIGNED_IN_DETAILS = "gdrive_lib_signed_in_details";
    private static final String ONEDRIVE_AVER_FOLDER_ID = "aver_folder_id";
    private static final String CURRENT_LIBRARY_DRIVE_TYPE = "current_lib_drive_type";
    private static final String CURRENT_LIBRARY_SIGN_IN = "current_lib_signin";


    /**
     * Holds the Gson JSON array written by setFilePathList and parsed by getFileList.
     */
    private static final String ONEDRIVE_FILE_PATH_LIST = "file_path_list";
    private static final String UPLOAD_DRIVE_SIGNIN = "upload_drive_signin";

    private static final String LOCAL_SIGNED_IN_DETAILS = "local_signed_in_details";
    private static final String LOCALLY_SIGNED_IN = "locally_signed_in";

    /**
     * One editor is shared by every method, so puts made by one method stay pending until any
     * apply on it runs, even one inside another method.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    /**
     * With a null Context both fields stay null while the instance is still cached, so the first
     * call to instance must pass a non-null Context.
     */
    private SignInSharedPref(Context context) {
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences("currentlySignedInPref", Context.MODE_PRIVATE);
            mEditor = mSharedPreferences.edit();
        }
    }

    public static SignInSharedPref instance(Context context) {
        if (sInstance == null) {
            sInstance = new SignInSharedPref(context);
        }
        return sInstance;
    }


    /**
     * The SIGNED_IN put is already committed by the apply inside setDefaultDrive, because both use
     * the shared editor; the account JSON put after it is committed by the final apply or by a
     * provider method's apply.
     */
    public void setSignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(SIGNED_IN, true);
        Gson userDetails = new Gson();
        String json = userDetails.toJson(userCredentials);
        setDefaultDrive(userCredentials.getDefaultDrive());
        mEditor.putString(CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS, json);

        // getLoginType must be non-null. "gmailLogin" and "localLogin" also rewrite the current
        // account details with the same JSON and set SIGNED_IN again, while "microsoftLogin" adds
        // only the Microsoft keys. Any other login type stores just the flag, the details and the
        // default drive.
        if (userCredentials.getLoginType().equals("gmailLogin")) {
            setGDriveLibrarySignedIn(userCredentials);
        }

        if (userCredentials.getLoginType().equals("localLogin")) {
            setLocalSignedIn(userCredentials);
        }

        if (userCredentials.getLoginType().equals("microsoftLogin")) {
            setMicrosoftSignedIn(userCredentials);
        }

        mEditor.apply();
    }

    /**
     * Sets only the OneDrive flag and details, leaving SIGNED_IN, the skip flag and the current
     * account untouched.
     */
    public void setOneDriveLibrarySignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(ONEDRIVE_SIGNED_IN, true);
        Gson gson = new Gson();
        String json = gson.toJson(userCredentials);
        mEditor.putString(ONEDRIVE_LIBRARY_SIGNED_IN_DETAILS, json);
        mEditor.apply();
    }

    /**
     * Does not set SIGNED_IN or the current account itself; when reached through
     * setSignedIn(UserCredentials) those are already written.
     */
    public void setMicrosoftSignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(SKIP_ACCOUNT, false);

        mEditor.putBoolean(MICROSOFT_SIGNED_IN, true);
        Gson gson = new Gson();
        String json = gson.toJson(userCredentials);
        mEditor.putString(MICROSOFT_SIGNED_IN_DETAILS, json);
        mEditor.apply();
    }

    /**
     * Also sets SIGNED_IN and the current account details, so it gives a full local sign-in when
     * called on its own.
     */
    public void setLocalSignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(SKIP_ACCOUNT, false);

        mEditor.putBoolean(LOCALLY_SIGNED_IN, true);
        mEditor.putBoolean(SIGNED_IN, true);
        Gson gson = new Gson();
        String json = gson.toJson(userCredentials);
        mEditor.putString(LOCAL_SIGNED_IN_DETAILS, json);
        mEditor.putString(CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS, json);
        mEditor.apply();
    }

    /**
     * Clears the skip flag and sets SIGNED_IN and the current account as well as the Google keys.
     */
    public void setGDriveLibrarySignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(SKIP_ACCOUNT, false);

        mEditor.putBoolean(GDRIVE_SIGNED_IN, true);
        mEditor.putBoolean(SIGNED_IN, true);
        Gson gson = new Gson();
        String json = gson.toJson(userCredentials);
        mEditor.putString(GDRIVE_LIBRARY_SIGNED_IN_DETAILS, json);
        mEditor.putString(CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS, json);
        mEditor.apply();
    }

    /**
     * Differs from setGDriveLibrarySignedIn only by the case of one letter in its name: it sets
     * just the Google flag and details, leaving the skip flag, SIGNED_IN and the current account
     * as they are.
     */
    public void setGdriveLibrarySignedIn(UserCredentials userCredentials) {
        mEditor.putBoolean(GDRIVE_SIGNED_IN, true);
        Gson gson = new Gson();
        String json = gson.toJson(userCredentials);
        mEditor.putString(GDRIVE_LIBRARY_SIGNED_IN_DETAILS, json);
        mEditor.apply();
    }

    /**
     * Each flag getter returns false for a key that was never written.
     */
    public boolean isSignedIn() {
        return mSharedPreferences.getBoolean(SIGNED_IN, false);
    }

    public boolean isOneDriveSignedIn() {
        return mSharedPreferences.getBoolean(ONEDRIVE_SIGNED_IN, false);
    }

    public boolean isGDriveSignedIn() {
        return mSharedPreferences.getBoolean(GDRIVE_SIGNED_IN, false);
    }

    public boolean isLocalSignedIn() {
        return mSharedPreferences.getBoolean(LOCALLY_SIGNED_IN, false);
    }

    public boolean isMicrosoftSignedIn() {
        return mSharedPreferences.getBoolean(MICROSOFT_SIGNED_IN, false);
    }

    /**
     * user must be non-null. Removes the key named by the lowercased user string and clears
     * SIGNED_IN and the Google flag, while the stored Google details and current account JSON stay
     * in place.
     */
    public void removeSignedInCredentials(String user) {
        mEditor.remove(user.toLowerCase());
        mEditor.putBoolean(SIGNED_IN, false);
        mEditor.putBoolean(GDRIVE_SIGNED_IN, false);
        mEditor.apply();
    }

    /**
     * Putting null removes the current account key, so getCurrentlySignedInCredentials then
     * returns null; no flags change.
     */
    public void removeCurrentlySignedAccount(UserCredentials userCredentials) {
        mEditor.putString(CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS, null);
        mEditor.apply();
    }

    /**
     * A null user skips removing a per-user key; both branches clear the OneDrive flag and its
     * stored details.
     */
    public void removeOneDriveSigninCredentilas(String user) {
        if (user == null) {
            mEditor.putBoolean(ONEDRIVE_SIGNED_IN, false);
            mEditor.remove(ONEDRIVE_LIBRARY_SIGNED_IN_DETAILS);
            mEditor.apply();
        } else {
            mEditor.remove(user.toLowerCase());
            mEditor.putBoolean(ONEDRIVE_SIGNED_IN, false);
            mEditor.remove(ONEDRIVE_LIBRARY_SIGNED_IN_DETAILS);
            mEditor.apply();
        }
    }

    /**
     * Clears SIGNED_IN and the local flag but keeps LOCAL_SIGNED_IN_DETAILS, so
     * getLocalLibrarySignedIn still returns the last local credentials.
     */
    public void removeLocalSigninCredentilas(String user) {
        mEditor.remove(user.toLowerCase());
        mEditor.putBoolean(SIGNED_IN, false);
        mEditor.putBoolean(LOCALLY_SIGNED_IN, false);
        mEditor.apply();
    }

    /**
     * Keeps MICROSOFT_SIGNED_IN_DETAILS, so getMicrosoftSignedIn still returns them after this
     * call.
     */
    public void removeMicrosoftSigninCredentilas(String user) {
        mEditor.remove(user.toLowerCase());
        mEditor.putBoolean(MICROSOFT_SIGNED_IN, false);
        mEditor.apply();
    }

    /**
     * This and the other credential getters return null when their key is absent, because Gson
     * returns null for null input.
     */
    public UserCredentials getCurrentlySignedInCredentials() {
        Gson clearAllDetails = new Gson();
        return clearAllDetails.fromJson(mSharedPreferences.getString(CURRENTLY_SIGNED_IN_ACCOUNT_DETAILS, null), UserCredentials.class);
    }

    public UserCredentials getGDriveLibrarySignedIn() {
        Gson gson = new Gson();
        return gson.fromJson(mSharedPreferences.getString(GDRIVE_LIBRARY_SIGNED_IN_DETAILS, null), UserCredentials.class);
    }

    public UserCredentials getMicrosoftSignedIn() {
        Gson gson = new Gson();
        return gson.fromJson(mSharedPreferences.getString(MICROSOFT_SIGNED_IN_DETAILS, null), UserCredentials.class);
    }

    public UserCredentials getLocalLibrarySignedIn() {
        Gson gson = new Gson();
        return gson.fromJson(mSharedPreferences.getString(LOCAL_SIGNED_IN_DETAILS, null), UserCredentials.class);
    }

    public UserCredentials getOneDriveSignedIn() {
        Gson gson = new Gson();
        return gson.fromJson(mSharedPreferences.getString(ONEDRIVE_LIBRARY_SIGNED_IN_DETAILS, null), UserCredentials.class);
    }

    /**
     * Changes only the SIGNED_IN flag; stored credentials and the other provider flags stay.
     */
    public void setSignedIn(boolean signedIn) {
        mEditor.putBoolean(SIGNED_IN, signedIn);
        mEditor.apply();
    }

    public void setSkippedAccount(boolean skipAccount) {
        mEditor.putBoolean(SKIP_ACCOUNT, skipAccount);
        mEditor.apply();
    }


    public boolean isSkippedAccount() {
        return mSharedPreferences.getBoolean(SKIP_ACCOUNT, false);
    }

    /**
     * Stored under the key read by getOneDriveAverFolderId.
     */
    public void saveFolderId(String id) {
        mEditor.putString(ONEDRIVE_AVER_FOLDER_ID, id);
        mEditor.apply();
    }

    public void setFilePathList(ArrayList<String> filePathList) {
        Gson gson = new Gson();
        String json = gson.toJson(filePathList);
        mEditor.putString(ONEDRIVE_FILE_PATH_LIST, json);
        mEditor.apply();
    }

    /**
     * The default "" parses to null, so callers get null rather than an empty list when nothing
     * was saved. The TypeToken here is Guava's, and only the Type it yields is passed to Gson.
     */
    public ArrayList<String> getFileList() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(ONEDRIVE_FILE_PATH_LIST, "");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public String getOneDriveAverFolderId() {
        return mSharedPreferences.getString(ONEDRIVE_AVER_FOLDER_ID, null);
    }

    public String getGDriveAverFolderId() {
        return mSharedPreferences.getString(GDRIVE_AVER_FOLDER_ID, null);
    }

    public void setGdriveAverFolderId(String id) {
        mEditor.putString(GDRIVE_AVER_FOLDER_ID, id);
        mEditor.apply();
    }

    public String getUploadSignInDrive() {
        return mSharedPreferences.getString(UPLOAD_DRIVE_SIGNIN, null);
    }

    public void setUploadSignInDrive(String drive) {
        mEditor.putString(UPLOAD_DRIVE_SIGNIN, drive);
        mEditor.apply();
    }


    /**
     * The key contains a space and is shared with getDefaultDrive; a null drive removes it.
     */
    public void setDefaultDrive(String drive) {
        mEditor.putString("default drive", drive);
        mEditor.apply();
    }

    public String getDefaultDrive() {
        return mSharedPreferences.getString("default drive", null);
    }

    /**
     * The parent id and the source id use separate keys, read back by getGoogleParentSourceFileId
     * and getSourceFileId, both null by default.
     */
    public void saveGoogleParentSourcFolderId(String id) {
        mEditor.putString("parent_source_file_id", id);
        mEditor.apply();
    }

    public void saveSourcFolderId(String id) {
        mEditor.putString("source_file_id", id);
        mEditor.apply();
    }

    public String getSourceFileId() {
        return mSharedPreferences.getString("source_file_id", null);
    }

    public String getGoogleParentSourceFileId() {
        return mSharedPreferences.getString("parent_source_file_id", null);
    }

    /**
     * Acts only when the skip flag is set. It clears the default drive, signs out of OneDrive
     * through the application, and clears the OneDrive flag and details. If the Google flag is
     * set, it signs out of Google through a new GsuiteLogin and removes the key named by the
     * stored Google email. It calls instance(context) rather than using this object, which returns
     * the cached instance once one exists and then ignores the context.
     */
    public void clearLoginPreferences(Context context) {
        SignInSharedPref signInSharedPref = SignInSharedPref.instance(context);
        if (signInSharedPref.isSkippedAccount()) {
            signInSharedPref.setDefaultDrive(null);
            CoreApplication.getsInstance().signOutOneDrive();
            signInSharedPref.removeOneDriveSigninCredentilas(null);
            if (signInSharedPref.isGDriveSignedIn()) {
                Log.d("", "clearLoginPreferences GDrive");
                GsuiteLogin gsuitLogin = new GsuiteLogin(context);
                gsuitLogin.setGsuiteClient();
                gsuitLogin.signOutFromGmailAccount();
                // Requires Google details to be stored whenever the Google flag is true, since a
                // null result would fail on getEmail. This call clears the Google flag, so a
                // second clearLoginPreferences skips the branch.
                signInSharedPref.removeSignedInCredentials(signInSharedPref.getGDriveLibrarySignedIn().getEmail());
            }
        }
    }


}
