package com.alnorex.sphere3.model.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.GDriveUploadCallback;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.FileUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads each path in mFilePathList into the folder whose id is stored in SignInSharedPref. A
 * file is skipped when its name already exists. Each result goes to the callback with a 1-based
 * index.
 */
public class GDriveUpload extends AsyncTask<Void, Void, File> {
    public static final String TAG = GDriveUpload.class.getSimpleName();

    private Drive mDrive;
    private String mParentID;
    private Context mContext;
    private ArrayList<String> mFilePathList;
    private boolean isFileExist = false;
    private GDriveUploadCallback mGDriveUploadCallback;

    public GDriveUpload(Context ctx, Drive mGoogleDriveService, String fileName, ArrayList<String> filePath, GDriveUploadCallback gDriveUploadCallback) {
        this.mDrive = mGoogleDriveService;
        this.mContext = ctx;
        this.mParentID = SignInSharedPref.instance(mContext).getGDriveAverFolderId();
        this.mGDriveUploadCallback = gDriveUploadCallback;
        mFilePathList = filePath;
    }

    @Override
    protected File doInBackground(Void... voids) {

        Log.d(TAG, "parent id = " + mParentID);

        // i starts at 1 so the callback gets 1-based positions, and list access uses i - 1.
        for (int i = 1; i <= mFilePathList.size(); i++) {
            // Cancelling stops before the next file. The callback gets progress 0, and the
            // remaining files get no result.
            if (isCancelled()) {
                mGDriveUploadCallback.onProgressUpdate(0);
                break;
            }
            String getFilePath = mFilePathList.get(i - 1);
            // The name is the text after the last '/'. A path with no slash is used whole.
            String getFileName = getFilePath.split("/")[getFilePath.split("/").length - 1];
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            List<String> root = new ArrayList<>();
            root.add(mParentID);
            fileMetadata.setName(getFileName);
            fileMetadata.setParents(root);
            java.io.File filePath = new java.io.File(getFilePath);
            FileContent mediaContent = new FileContent("binary/octet-stream", filePath);

            com.google.api.services.drive.model.File file = null;
            try {
                if (mDrive != null) {
                    String pageToken = null;
                    do {
                        // Lists every page of files with the same MIME type across drive and
                        // appDataFolder. It matches on name only, not on parent folder, so a file
                        // with the same name anywhere counts as existing.
                        FileList result = mDrive.files().list()
                                .setQ("mimeType='" + FileUtils.getFileMimeType(getFilePath) + "'")
                                .setSpaces("drive, appDataFolder")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageToken(pageToken)
                                .execute();

                        for (com.google.api.services.drive.model.File eachFile : result.getFiles()) {
                            if (getFileName.equals(eachFile.getName())) {
                                isFileExist = true;
                                break;
                            }
                        }
                        pageToken = result.getNextPageToken();
                    } while (pageToken != null);
                }

                // With no service passed in, one is built for the signed-in library account. This
                // happens after the existence check, so the first path has no check.
                if (mDrive == null) {
                    List<String> scopes = new ArrayList<>();
                    scopes.add("https://www.googleapis.com/auth/drive");
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mContext, scopes);
                    credential.setSelectedAccountName(SignInSharedPref.instance(mContext).getGDriveLibrarySignedIn().getEmail());
                    mDrive = new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(AppConstant.GOOGLE_API_ROOT).setApplicationName("Sphere3").build();
                }

                // file stays null when listing or creating throws IOException, and that null is
                // still passed to onSuccessfulUpload.
                if (!isFileExist) {
                    file = mDrive.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!isFileExist) {
                mGDriveUploadCallback.onSuccessfulUpload(file, i);
            } else {
                mGDriveUploadCallback.onFailureUpload(mContext.getString(R.string.gdrive_upload_file_exists_message), i);
            }
            // The flag is a field, so it must be reset before the next path.
            isFileExist = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(com.google.api.services.drive.model.File file) {
        super.onPostExecute(file);
    }
}
