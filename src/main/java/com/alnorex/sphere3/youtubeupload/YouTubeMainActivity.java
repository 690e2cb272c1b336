/*
 * Screen that takes a video URI, then obtains the GET_ACCOUNTS permission, an OAuth credential for
 * the YouTube scopes and the user's channel. It then hands the URI to YouTubeUploadService and
 * closes. Control runs from onCreate through the permission result to authorizeYouTubeApi and
 * getYouTubeChannel, and a consent or account-picker round trip through onActivityResult leads
 * back to getYouTubeChannel. The channel fetch runs in an AsyncTask, stores the uploads playlist
 * id in Constants.UPLOAD_CHANNEL and posts uploadVideo to the UI thread. While the screen is
 * resumed, a local receiver launches consent intents broadcast by ResumeYouTubeUpload, and the
 * YouTubeCallback methods turn upload errors into dialogs through a static listener.
 */
package com.alnorex.sphere3.youtubeupload;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeCallback;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeMainActivityListener;
import com.alnorex.sphere3.youtubeupload.service.YouTubeUploadService;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;

import java.util.Arrays;

public class YouTubeMainActivity extends AppCompatActivity implements YouTubeCallback {

    public static final String TAG = YouTubeMainActivity.class.getSimpleName();

    /**
     * Static and set only when empty; the channel-fetch error paths clear it after showing a
     * dialog, so a later setYouTubeActivityListener call can register a new one.
     */
    private static YouTubeMainActivityListener sYouTubeMainActivityListener;

    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 3;

    /**
     * Shared by every YouTube client this activity builds.
     */
    private HttpTransport mHttpTransport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory mJsonFactory = new GsonFactory();
    private GoogleAccountCredential mGoogleAccountCredential;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private Uri mUriData;

    /**
     * Public record of the last GET_ACCOUNTS answer, written only by onRequestPermissionsResult.
     */
    public static boolean READ_PERMISSION_GRANTED = false;

    private String mChosenAccountName;
    private ProgressBar mYouTubeUploadProgressBar;

    public static final int PERMISSIONS_REQUEST_READ_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube);
        // Registered before any other step so that the upload service can report quota and channel
        // errors back to this activity.
        YouTubeUploadService.setYouTubeCallback(this);

        mYouTubeUploadProgressBar = findViewById(R.id.progress_youtubeUpload);
        mUriData = getIntent().getData();
        // Without a URI there is nothing to upload, so the screen closes at once.
        if (mUriData == null) {
            Log.i(TAG, "Uri Data is not available");
            Toast.makeText(this, R.string.file_is_not_valid, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Authorization needs GET_ACCOUNTS. If the permission is already granted,
            // authorization starts here; otherwise it waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSIONS_REQUEST_READ_ACCOUNT);
            } else {
                authorizeYouTubeApi();
            }
        }
    }

    /**
     * Keeps the first listener it receives and ignores later ones until the held one is cleared.
     */
    public static void setYouTubeActivityListener(YouTubeMainActivityListener youTubeMainActivityListener) {
        if (sYouTubeMainActivityListener == null) {
            sYouTubeMainActivityListener = youTubeMainActivityListener;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_ACCOUNT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    READ_PERMISSION_GRANTED = true;
                    // The grant resumes the same flow that onCreate would have started directly.
                    authorizeYouTubeApi();
                } else {
                    // permission denied
                    finish();
                    READ_PERMISSION_GRANTED = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check stops a second registration. onPause unregisters the receiver, so consent
        // broadcasts are only acted on while this screen is resumed.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(Constants.REQUEST_AUTHORIZATION_INTENT);
            LocalBroadcastManager.getInstance(this).registerReceiver(mUploadBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUploadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked account retries the channel fetch. A refused consent reopens the account
        // chooser. A granted consent retries the channel fetch.
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // The picked account name arrives in the KEY_ACCOUNT_NAME extra. A new client is
                // built for it and stored in GsuiteLogin, replacing any earlier one, before the
                // channel fetch runs again.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mChosenAccountName = accountName;
                        mGoogleAccountCredential.setSelectedAccountName(mChosenAccountName);
                        GsuiteLogin.setYouTubeApiInstance(new YouTube
                                .Builder(mHttpTransport, mJsonFactory, mGoogleAccountCredential).setRootUrl(AppConstant.GOOGLE_API_ROOT)
                                .setApplicationName(Constants.APP_NAME).build());
                        getYouTubeChannel();
                    } else {
                        Toast.makeText(this, R.string.unable_to_get_account_details, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A refused consent sends the user back to choose an account instead of ending the
                // flow.
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                } else {
                    getYouTubeChannel();
                }

        }
    }

    private void authorizeYouTubeApi() {
        // Initialize credentials and service object.
        mGoogleAccountCredential =
                GoogleAccountCredential.usingOAuth2(this, Arrays.asList(Constants.SCOPES));
        mGoogleAccountCredential.setBackOff(new ExponentialBackOff());
        getYouTubeChannel();
    }

    // Fetches the YouTube channel to ensure that the channel exists and the user has consented to the required permissions
    private void getYouTubeChannel() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                YouTube youTube = null;
                // A client already stored in GsuiteLogin is reused. Otherwise, on first use, the
                // account comes from the saved sign-in e-mail and a new client is built and stored
                // for later calls.
                if (GsuiteLogin.getYouTubeApiInstance() != null){
                    youTube = GsuiteLogin.getYouTubeApiInstance();
                } else if (mChosenAccountName == null) {
                    mChosenAccountName = SignInSharedPref.instance(YouTubeMainActivity.this).getGDriveLibrarySignedIn().getEmail();
                    mGoogleAccountCredential.setSelectedAccountName(mChosenAccountName);
                    youTube = new YouTube
                            .Builder(mHttpTransport, mJsonFactory, mGoogleAccountCredential).setRootUrl(AppConstant.GOOGLE_API_ROOT)
                            .setApplicationName(Constants.APP_NAME).build();
                    GsuiteLogin.setYouTubeApiInstance(youTube);
                }
                ChannelListResponse response;
                try {
                    // setMine limits the result to the credential's own channel; only the first
                    // item is read, and its uploads playlist id later feeds the upload's generated
                    // tag.
                    response = youTube.channels()
                            .list("contentDetails")
                            .setMine(true)
                            .execute();

                    Channel newChannel = response.getItems().get(0);
                    String uploadChannel = newChannel
                            .getContentDetails()
                            .getRelatedPlaylists()
                            .getUploads();

                    // The upload starts only when an uploads playlist id exists. It is posted to
                    // the UI thread because it starts a service, shows a toast and finishes the
                    // activity.
                    if (uploadChannel != null) {
                        Constants.UPLOAD_CHANNEL = uploadChannel;
                        Log.i(TAG, "Constants.UPLOAD_CHANNEL" + Constants.UPLOAD_CHANNEL);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadVideo();
                            }
                        });
                    }
                } catch (UserRecoverableAuthIOException e) {
                    // The consent screen returns to onActivityResult with REQUEST_AUTHORIZATION,
                    // which repeats this fetch when consent is granted.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                } catch (final GoogleJsonResponseException glre) {
                    // Shown on the UI thread because it opens a dialog. The same youtube.quota
                    // test as in ResumeYouTubeUpload picks the quota message, and anything else
                    // gets the account and channel message; the listener is then cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "exception is " + glre);
                            if (glre.getDetails() != null && glre.getDetails().getErrors().get(0).getDomain().equalsIgnoreCase("youtube.quota")){
                                Log.i(TAG, "" + glre.getStatusMessage());
                                sYouTubeMainActivityListener.showErrorDialogue(getString(R.string.quotaExceeded), getString(R.string.request_cannot_completed_due_to_quotaExceeded));
                                if (sYouTubeMainActivityListener != null){
                                    sYouTubeMainActivityListener = null;
                                }
                            }else {
                                Log.i(TAG, "" + glre.getStatusMessage());
                                sYouTubeMainActivityListener.showErrorDialogue(getString(R.string.account_unauthorized) + " " + glre.getStatusMessage(), getString(R.string.create_channel_msg));
                                if (sYouTubeMainActivityListener != null){
                                    sYouTubeMainActivityListener = null;
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any other failure, for example an empty channel list making get(0) throw,
                    // shows a generic toast and closes the screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(YouTubeMainActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
                return null;
            }
        }.execute((Void) null);
    }

    //Show dialog box to select an account
    private void chooseAccount() {
        // The picker's answer comes back to onActivityResult under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(
                mGoogleAccountCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    //Upload video to YouTube
    private void uploadVideo() {
        // The URI reaches the service as intent data. The activity finishes straight away and the
        // service carries on after it.
        Intent intent = new Intent(this, YouTubeUploadService.class);
        intent.setData(mUriData);
        startService(intent);
        Toast.makeText(this, getString(R.string.youtube_upload_started), Toast.LENGTH_LONG).show();
        finish();
    }

    // Receiver to open user consent dialog when user has not granted consent to required authorization
    private class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Launched with REQUEST_AUTHORIZATION, so a granted consent leads back to
            // getYouTubeChannel.
            if (intent.getAction().equals(Constants.REQUEST_AUTHORIZATION_INTENT)) {
                Log.i(TAG, "Auth request received");
                Intent toRun = intent.getParcelableExtra(Constants.REQUEST_AUTHORIZATION_INTENT_PARAM);
                YouTubeMainActivity.this.startActivityForResult(toRun, REQUEST_AUTHORIZATION);
            }
        }
    }

    @Override
    public void createChannelCallback(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mYouTubeUploadProgressBar.setVisibility(View.GONE);
                sYouTubeMainActivityListener.showErrorDialogue(getString(R.string.account_unauthorized) + " " + errorMsg, getString(R.string.create_channel_msg));
            }
        });
    }

    @Override
    public void quotaExceededCallback(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mYouTubeUploadProgressBar.setVisibility(View.GONE);
                sYouTubeMainActivityListener.showErrorDialogue(getString(R.string.quotaExceeded) + " " + errorMsg, getString(R.string.request_cannot_completed_due_to_quotaExceeded));
            }
        });
    }
}
