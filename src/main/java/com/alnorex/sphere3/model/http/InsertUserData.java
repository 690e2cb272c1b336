/*
 * Stores a signed-in user locally, then finds or creates a Drive folder named DCIM and saves its
 * id on that user's database row. The user row is inserted only if none exists for its email and
 * login type, and the same pair selects the row to update. The folder search pages through results
 * from GsuiteLogin's Drive instance, while a missing folder is created with the Drive service
 * passed in. The callback runs on the main thread afterwards, even if a Drive call threw.
 */
package com.alnorex.sphere3.model.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnorex.sphere3.callback.InsertFilesToDatabaseCallback;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

public class InsertUserData extends AsyncTask<Void, Void, Void> {

    private static final String TAG = InsertUserData.class.getSimpleName();
    private UserData mUserData;
    private AVerDatabase mDatabase;
    private Drive mGoogleDriveService;
    private Context mContext;
    private InsertFilesToDatabaseCallback mInsertFilesToDatabaseCallback;

    public InsertUserData(Drive googleDriveService, Context context, UserData userData, InsertFilesToDatabaseCallback insertFilesToDatabaseCallback) {
        this.mUserData = userData;
        mDatabase = AVerDatabase.instance(context);
        mGoogleDriveService = googleDriveService;
        mContext = context;
        mInsertFilesToDatabaseCallback = insertFilesToDatabaseCallback;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // With no user, nothing is stored or searched and only the callback runs.
        if (mUserData != null) {
            if (mDatabase.userDataDao().checkUserExists(mUserData.emailID(), mUserData.loginType()) == null) {
                mDatabase.userDataDao().insert(mUserData);
            }

            String pageToken = null;
            File file = null;

            try {

                boolean isFileAvailable = false;
                // Each page is requested with the token from the previous page, starting from null
                // for the first, until Drive returns no next token.
                do {
                    // The search uses the GsuiteLogin Drive instance.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("mimeType='application/vnd.google-apps.folder' and name='DCIM'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed)")
                            .setPageToken(pageToken)
                            .execute();

                    for (File eachFile : result.getFiles()) {
                        // Matches "DCIM" ignoring case and skips trashed entries. The break leaves
                        // only this page's loop, so a match on a later page replaces file.
                        if (eachFile.getName().equalsIgnoreCase("DCIM") && !eachFile.getTrashed()) {
                            Log.d(TAG, "aver folder = " + eachFile.getName() + " " + eachFile.getId());
                            file = eachFile;
                            isFileAvailable = true;
                            break;
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // isFileAvailable is true only when a non-trashed match was assigned to file, so
                // file is non-null in the else branch.
                if (!isFileAvailable) {

                    File fileMetadata = new File();
                    fileMetadata.setName("DCIM");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");

                    // Only the id field is requested, so file2 carries just the new folder's id.
                    File file2 = mGoogleDriveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    Log.d(TAG, "File created for user = " + mUserData.userName() + " file is = " + file2.getId());
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(mUserData.emailID(), mUserData.loginType(), file2.getId());
                } else {
                    Log.d(TAG, "File exists for user = " + mUserData.userName() + " file is = " + file.getId());
                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(mUserData.emailID(), mUserData.loginType(), file.getId());
                }
            } catch (IOException e) {
                // An IOException from any Drive call ends the search or creation before
                // updateUserDetails is reached, and the error is only printed.
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mInsertFilesToDatabaseCallback != null) {
            mInsertFilesToDatabaseCallback.finishedInsertingFiles();
        }
    }
}
