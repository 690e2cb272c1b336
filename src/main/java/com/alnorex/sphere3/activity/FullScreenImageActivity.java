/*
 * Displays a OneDrive item full screen, either streaming a video from its content URI or decoding
 * an image file already saved on the device. onCreate builds the views and loads the signed-in
 * credentials through initView, then goes on only for the "microsoftLogin" type.
 * getMicrosoftFullView reads the serialized model and a directory path from the intent, picks
 * video or image by MIME type, and shows only the matching view. The lifecycle callbacks pause and
 * resume the video view.
 */
package com.alnorex.sphere3.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.SignInSharedPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Show full screen image of OneDrive
 */
public class FullScreenImageActivity extends AppCompatActivity {
    private static final String TAG = FullScreenImageActivity.class.getSimpleName();

    private ImageView mFullViewImage;
    private VideoView mVideoView;
    private UserCredentials userCredentials;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        initView();

        // With no signed-in credentials the layout is shown but nothing loads and the close button
        // gets no listener.
        if(userCredentials == null)
            return;

        if(userCredentials.getLoginType().equals("microsoftLogin")){
            mProgressDialog.dismiss();
            getMicrosoftFullView();
        }
    }

    /**
     * Must run first, since it assigns every view and dialog field; the dialog is not cancelable,
     * so only code can dismiss it.
     */
    private void initView() {
        mFullViewImage = findViewById(R.id.fullImgView);
        mVideoView = findViewById(R.id.playVideo);
        SignInSharedPref pref = SignInSharedPref.instance(getApplicationContext());
        userCredentials = pref.getCurrentlySignedInCredentials();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
    }

    private void getMicrosoftFullView() {
        Intent intent = getIntent();

        if(intent == null)
            return;

        // The "imageFullViewContent" extra must hold a OneDriveModel; any other Serializable type
        // throws ClassCastException here.
        OneDriveModel contentFullViewModel = (OneDriveModel) getIntent().getSerializableExtra("imageFullViewContent");
        String imgFilePath = intent.getStringExtra("filePath");

        if(contentFullViewModel == null)
            return;

        // Video is tested first, so a MIME type containing both words plays as video; an image
        // also needs the "filePath" extra, or neither view changes.
        if(contentFullViewModel.getMimeType().contains("video")){
            mProgressDialog.setMessage(getString(R.string.loading_wait));
            mFullViewImage.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            playVideo(contentFullViewModel.getContentUri());
        }else if(imgFilePath != null && contentFullViewModel.getMimeType().contains("image")){
            mVideoView.setVisibility(View.GONE);
            mFullViewImage.setVisibility(View.VISIBLE);
            loadImageFromStorage(imgFilePath,contentFullViewModel.getName());
        }

        // Reached only when the intent and model are both present, because the earlier returns
        // skip it.
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    private void playVideo(String remoteVideoUri) {

        mVideoView.setVideoPath(remoteVideoUri);
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        // Once preparation completes, playback starts and the progress dialog is dismissed.
        mVideoView.setOnPreparedListener(mp -> {
           mVideoView.start();
           mProgressDialog.dismiss();
        });
        mVideoView.setZOrderOnTop(true);
        mVideoView.start();
    }

    private void loadImageFromStorage(String path, String imgName) {
        try {
            // The file is looked up inside the directory: path "/data/x" with name "a.jpg" gives
            // "/data/x/a.jpg".
            File f = new File(path, imgName);
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(f));
            mFullViewImage.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
        Log.d(TAG, "video resumed");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here lets onResume continue the same video when the screen returns.
        mVideoView.pause();
        Log.d(TAG, "video Paused");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
