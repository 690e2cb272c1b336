/*
 * Shows one image or video full screen, taking the source from the intent's "loginType" extra.
 * That source is a Google Drive image fetched through Volley with a bearer token, a local file
 * decoded or played from disk, or a OneDrive image or video loaded from its content URI. For local
 * files it also records the file in the database's quick-access list and caps it: at 12 or more
 * entries, the one at index 11 is deleted before the insert. The cancel-proof progress dialog is
 * closed by request callbacks or by the video prepared and error listeners. onPause saves the
 * video position and onResume seeks back to it.
 */
package com.alnorex.sphere3.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.InsertFileData;
import com.alnorex.sphere3.model.http.RequestQueueVolley;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFullViewActivity extends AppCompatActivity {
    private static final String TAG = ImageFullViewActivity.class.getSimpleName();
    private ImageView mImageFullView;
    private VideoView mVideoFullView;
    private Button mCloseBtn;
    private FileDataDao mFileDB;
    private ProgressDialog mProgressDialog;
    /**
     * Used as both width and height of every FileData row inserted for quick access.
     */
    private int IMAGE_THUMBNAIL_SIZE = 400;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume; 0 until the
     * first pause.
     */
    private int mLastPosTimeMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_full_view);
        // Must precede the switch, because every branch uses the views and dialog assigned there.
        getReference();

        Intent intent = getIntent();
        if (intent != null) {
            String loginType = intent.getStringExtra("loginType");
            // A switch on a null String throws NullPointerException, so "loginType" must be
            // present; unmatched values only wire the close button.
            switch (loginType) {

                case "gmailLogin": {
                    mProgressDialog.setMessage(getString(R.string.downloading));
                    mProgressDialog.show();
                    GoogleDriveFileModel fileDetails = (GoogleDriveFileModel) intent.getSerializableExtra("imageFullViewContent");

                    if (!NetworkHelper.isNetworkAvailable(this)) {
                        mProgressDialog.dismiss();
                        NetworkAlert.showNoInternetAlert(this);
                    } else {
                        // The URL is the file ID formatted into GOOGLE_DRIVE_DOWNLOAD_IMAGE behind
                        // GOOGLE_API_ROOT, and the file's own width and height bound the decoded
                        // bitmap.
                        ImageRequest fullViewRequest = new ImageRequest(AppConstant.GOOGLE_API_ROOT + String.format(AppConstant.GOOGLE_DRIVE_DOWNLOAD_IMAGE, fileDetails.getFileID()), response -> {
                            Log.d(TAG, "Resonse is = " + response);
                            mImageFullView.setVisibility(View.VISIBLE);
                            mImageFullView.setImageBitmap(response);
                            mProgressDialog.dismiss();
                        }, fileDetails.getImageWidth(), fileDetails.getImageHeight(), ImageView.ScaleType.CENTER, null, error -> {
                            Log.d(TAG, "exception is = " + error.getLocalizedMessage());
                            mProgressDialog.dismiss();
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Authorization", "Bearer " + GsuiteLogin.getGoogleAccessToken());
                                return headers;
                            }
                        };

                        // Volley delivers both callbacks on the main thread, which is why they can
                        // update views directly.
                        RequestQueueVolley.getInstance(getApplicationContext()).getRequestQueue().add(fullViewRequest);
                    }

                }
                break;

                case "localLogin":
                    mFileDB = AVerDatabase.instance(this).fileDataDao();
                    LocalDriveFileModel quickAccessFile = (LocalDriveFileModel) intent.getSerializableExtra("imageFullViewContent");

                    SignInSharedPref shardPref = SignInSharedPref.instance(this);
                    UserCredentials credentials = shardPref.getCurrentlySignedInCredentials();

                    // Fallback owner, so quick-access rows stay keyed to a user even when nobody
                    // is signed in.
                    String userName = "guestuser@default.com";
                    if (credentials != null)
                        userName = credentials.getEmail();

                    File imgFile = new File(quickAccessFile.getFilePath());
                    // Only "image" and "video" are shown; any other result, null included, shows
                    // nothing, yet the file is still recorded below.
                    String fileType = FileUtils.checkFileMimeType(imgFile.getAbsolutePath());

                    if (fileType != null && fileType.equals("image")) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mImageFullView.setVisibility(View.VISIBLE);
                        mImageFullView.setImageBitmap(bitmap);
                    } else if (fileType != null && fileType.equals("video")) {
                        // No dialog is shown for local video, matching playVideo, which does not
                        // dismiss it for "localLogin".
                        mVideoFullView.setVisibility(View.VISIBLE);
                        playVideo(imgFile.getAbsolutePath(), loginType);
                    }
                    // This query, and the delete in deleteFileDB, run on the calling main thread;
                    // only the insert or update runs on a worker thread.
                    List<FileData> quickAccessFiles = AVerDatabase.instance(this).fileDataDao().getQuickAccessFiles("local_drive", true, userName);
                    // With 12 rows, the row at index 11 (the twelfth, in the DAO's order) is
                    // removed before the insert, so the count stays at 12.
                    if (quickAccessFiles.size() >= 12) {
                        deleteFileDB(quickAccessFiles, quickAccessFile, userName);
                    } else {
                        insertQuickAccessFile(quickAccessFile, userName);
                    }
                    break;


                case "microsoftLogin":
                    OneDriveModel fileDetails = (OneDriveModel) intent.getSerializableExtra("imageFullViewContent");
                    // A null MIME type, or one naming neither image nor video, leaves both views
                    // untouched and shows no dialog.
                    if (fileDetails.getMimeType() != null && fileDetails.getMimeType().contains("image")) {
                        mProgressDialog.setMessage(getString(R.string.downloading));
                        mProgressDialog.show();
                        mImageFullView.setVisibility(View.VISIBLE);
                        mVideoFullView.setVisibility(View.GONE);

                        if (!NetworkHelper.isNetworkAvailable(this)) {
                            mProgressDialog.dismiss();
                            NetworkAlert.showNoInternetAlert(this);
                        } else {
                            //http request for get full view image.
                            ImageRequest fullViewRequest = new ImageRequest(fileDetails.getContentUri(), response -> {
                                Log.d(TAG, "Resonse is = " + response);
                                mImageFullView.setVisibility(View.VISIBLE);
                                mImageFullView.setImageBitmap(response);
                                mProgressDialog.dismiss();
                            }, 1920, 1080, ImageView.ScaleType.CENTER, null, error -> {
                                Log.d(TAG, "exception is = " + error.getLocalizedMessage());
                                mProgressDialog.dismiss();
                            });
                            // The request goes on the shared RequestQueueVolley queue.
                            RequestQueue requestQueue = RequestQueueVolley.getInstance(getApplicationContext()).getRequestQueue();
                            requestQueue.add(fullViewRequest);
                        }
                    } else if (fileDetails.getMimeType() != null && fileDetails.getMimeType().contains("video")) {
                        // Dismissed later by the prepared or error listener in playVideo.
                        mProgressDialog.setMessage(getString(R.string.loading));
                        mProgressDialog.show();
                        mVideoFullView.setVisibility(View.VISIBLE);
                        mImageFullView.setVisibility(View.GONE);
                        playVideo(fileDetails.getContentUri(), loginType);
                    }

                    break;
            }
        }
        // Closing goes through onBackPressed, which also calls finish.
        mCloseBtn.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Dismisses the dialog 20000 ms after the call, on the Looper of the thread that created the
     * Handler.
     */
    private void dismissDialog() {
        Handler handler = new Handler();
        Runnable runnable = () -> {
            mProgressDialog.dismiss();
            Log.d(TAG, "dismissDialog: ");
        };
        handler.postDelayed(runnable, 20000L);
    }

    private void getReference() {
        mImageFullView = findViewById(R.id.image_full_view);
        mVideoFullView = findViewById(R.id.video_full_view);
        mCloseBtn = findViewById(R.id.btn_close);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

    }

    /**
     * On a new thread, a file with no row for this path and user becomes a new FileData flagged
     * for quick access and goes to InsertFileData; an existing row only gets its quick-access flag
     * set to true.
     */
    private void insertQuickAccessFile(LocalDriveFileModel quickAccessFile, String userName) {
        new Thread(() -> {
            String fileExits = mFileDB.checkFileExists(quickAccessFile.getFilePath(), userName);
            if (fileExits == null) {
                boolean quickAccess = FileUtils.isMimeTypeFile(quickAccessFile.getMimeType());
                // The file path fills three argument positions and the modified time two; the
                // thumbnail size is given twice.
                FileData insertFile = new FileData(quickAccessFile.getFilePath(), quickAccessFile.getParentId(), quickAccessFile.getCameraName(),
                        "local_drive", quickAccessFile.getMimeType(), quickAccessFile.getModifiedDateAndTime(), quickAccessFile.getModifiedDateAndTime(),
                        null, quickAccessFile.getFilePath(), quickAccessFile.getFilePath(), false, false, true, quickAccess, 0, userName, IMAGE_THUMBNAIL_SIZE, IMAGE_THUMBNAIL_SIZE);

                new InsertFileData(this, insertFile, null, false).execute();
            } else {
                mFileDB.updateQuickAccess(quickAccessFile.getFilePath(), true, userName);
            }

        }).start();
    }

    private void deleteFileDB(List<FileData> quickAccessFiles, LocalDriveFileModel quickAccessFile, String userName) {
        // Index 11 needs at least 12 entries, which the caller's size check guarantees.
        int deletedRow = AVerDatabase.instance(this).fileDataDao().deleteQAccessFile(quickAccessFiles.get(11).fileID(), userName);

        // The insert runs only if exactly one row was deleted; otherwise the new file is not
        // recorded.
        if (deletedRow == 1) {
            insertQuickAccessFile(quickAccessFile, userName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoFullView != null) {
            mVideoFullView.resume();
            // The seek follows resume, so playback continues from the saved spot; on the first
            // resume it seeks to 0.
            mVideoFullView.seekTo(mLastPosTimeMs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoFullView != null) {
            mVideoFullView.pause();
            // Read after pausing, so the stored position is where playback actually stopped.
            mLastPosTimeMs = mVideoFullView.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void playVideo(String remoteVideoUri, String loginType) {
        // Local file paths and remote URLs both go through Uri.parse before reaching the view.
        Uri uri = Uri.parse(remoteVideoUri);
        mVideoFullView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        mVideoFullView.setMediaController(mediaController);
        mVideoFullView.setOnPreparedListener(mp -> {
            // Both branches start playback, but only the remote branch dismisses the dialog, since
            // only remote loads showed one.
            if (loginType.equals("localLogin")) {
                mVideoFullView.start();
            } else {
                mVideoFullView.start();
                mProgressDialog.dismiss();
            }

        });
        // Any playback error dismisses the dialog and closes the activity; returning false leaves
        // the error unhandled, so VideoView also applies its own error handling.
        mVideoFullView.setOnErrorListener((mp, what, extra) -> {
            Log.d(TAG, "can not play this video");
            mProgressDialog.dismiss();
            finish();
            return false;
        });
    }

}
