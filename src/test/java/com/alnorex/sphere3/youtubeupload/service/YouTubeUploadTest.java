package com.alnorex.sphere3.youtubeupload.service;

import static com.alnorex.sphere3.host.CloudHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.alnorex.googleapistandin.GoogleApiStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.host.CloudHost;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.youtubeupload.YouTubeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A recording goes to YouTube (the stand-in) from the YouTube screen through the upload service. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeUploadTest {

    @Test
    public void aYouTubeUploadFinishesWithItsNotification() throws Exception {
        GoogleApiStandIn google = CloudHost.startGoogle();
        Application app = RuntimeEnvironment.getApplication();
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        File recording = new File(app.getFilesDir(), "Lesson.mp4");
        Files.write(recording.toPath(), video);
        GsuiteLogin youTubeLogin = new GsuiteLogin(app);
        // The account is signed in before the screen is built, so the screen can start the upload
        // without a sign-in step.
        youTubeLogin.signUpWithYouTubeAccountSelected(CloudHost.googleSignInReply());
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        Robolectric.buildActivity(YouTubeMainActivity.class, new Intent().setData(Uri.fromFile(recording))).setup();
        // Only peeks, so the service intent is still there for getNextStartedService.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent upload = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so the service is built and onHandleIntent is
        // called directly; it finishes before the assertions run.
        Robolectric.buildIntentService(YouTubeUploadService.class, upload).create().get().onHandleIntent(upload);

        assertArrayEquals(video, Files.readAllBytes(google.contentOf(google.videos().get(0).get("id").getAsString()).toPath()));
        assertEquals("Lesson.mp4", google.videos().get(0).getAsJsonObject("snippet").get("title").getAsString());
        // The completion notification is found by its id, 1002, in the shadow NotificationManager.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1002);
        assertEquals(app.getString(R.string.upload_completed), shadowOf(done).getContentText());
        assertEquals("Lesson.mp4", shadowOf(done).getContentTitle());
        // A tap on it opens the dashboard, the library's screen.
        assertEquals(DashboardActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        google.stop();
    }
}
