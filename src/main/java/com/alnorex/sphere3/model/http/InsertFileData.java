/*
 * Writes Drive file records into the local database on a background thread, then tells the
 * callback it has finished. The flag decides which input is used. When it is true, each entry of
 * the list is inserted only if no record with the same file id and email id exists. When it is
 * false, the single record is inserted without a check. The callback runs on the main thread even
 * when nothing was inserted.
 */
package com.alnorex.sphere3.model.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnorex.sphere3.callback.InsertFilesToDatabaseCallback;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.entity.FileData;

import java.util.ArrayList;

public class InsertFileData extends AsyncTask<Void, Void, Void> {

    private static final String TAG = InsertFileData.class.getSimpleName();
    private FileData mFileData;
    private ArrayList<FileData> mFileDataList;
    private AVerDatabase mDatabase;
    private InsertFilesToDatabaseCallback mInsertFilesToDatabaseCallback;
    private boolean mSearchDbForFile;

    /**
     * This form leaves mFileData null, so it does work only with the flag set to true; the
     * single-record form needs the flag set to false.
     */
    public InsertFileData(Context context, ArrayList<FileData> fileData, InsertFilesToDatabaseCallback insertFilesToDatabaseCallback, boolean isSearchDBForFile) {
        mFileDataList = fileData;
        mDatabase = AVerDatabase.instance(context);
        mInsertFilesToDatabaseCallback = insertFilesToDatabaseCallback;
        mSearchDbForFile = isSearchDBForFile;
    }

    public InsertFileData(Context context, FileData fileData, InsertFilesToDatabaseCallback insertFilesToDatabaseCallback, boolean isSearchDBForFile) {
        mFileData = fileData;
        mDatabase = AVerDatabase.instance(context);
        mInsertFilesToDatabaseCallback = insertFilesToDatabaseCallback;
        mSearchDbForFile = isSearchDBForFile;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (mSearchDbForFile) {
            if (mFileDataList != null) {
                Log.d(TAG, "Files from g drive = " + mFileDataList.size());
                for (FileData lFileData : mFileDataList) {
                    // A null result from the lookup is taken to mean the file is not stored yet.
                    if (mDatabase.fileDataDao().checkFileExists(lFileData.fileID(), lFileData.emailID()) == null) {
                        mDatabase.fileDataDao().insert(lFileData);
                    }
                }
            }
        } else {
            if (mFileData != null) {
                mDatabase.fileDataDao().insert(mFileData);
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
