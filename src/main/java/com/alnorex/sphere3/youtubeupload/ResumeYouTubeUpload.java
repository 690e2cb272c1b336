/*
 * Uploads a video stream to YouTube as a resumable insert and mirrors its progress in one
 * status-bar notification, and lets callers later poll whether the uploaded video has finished
 * processing. upload builds public video metadata from the file name and a generated tag, then
 * attaches a progress listener that rewrites the ongoing notification. It runs the insert
 * synchronously and returns the new video id, or null when a failure is caught. The static
 * notifyManager, videoTitle and mFile are set at the start of upload and read afterwards by the
 * listener and by the completed and failed notification helpers, so those helpers depend on upload
 * having run first. Consent failures are sent as a local broadcast for an activity to resolve;
 * JSON API errors go to the YouTubeCallback and clear TRY_RETRY_ATTEMPTS.
 */
package com.alnorex.sphere3.youtubeupload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeCallback;
import com.alnorex.sphere3.youtubeupload.util.GenerateKeyword;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ResumeYouTubeUpload {

    private static final String TAG = "ResumeYouTubeUpload";

    /**
     * Public flag that upload sets to false when the API answers with a JSON error; nothing in
     * this class sets it back to true.
     */
    public static boolean TRY_RETRY_ATTEMPTS = true;

    /**
     * The progress and completion notifications use separate ids, so cancelling the progress one
     * leaves the completion notice in place.
     */
    private static int UPLOAD_NOTIFICATION_ID = 1001;
    private static final int UPLOAD_COMPLETED_ID = 1002;
    /**
     * MIME type declared on the uploaded content.
     */
    private static String VIDEO_FILE_FORMAT = "video/*";
    /**
     * Processing status that checkIfProcessed treats as finished.
     */
    private static final String SUCCEEDED = "succeeded";

    /**
     * Set from the file name at the start of each upload and read by the progress listener and the
     * completion notification for their titles.
     */
    static String videoTitle;
    private static File mFile;
    static NotificationManager notifyManager;

    /**
     * Blocks on network I/O until the insert finishes. fileSize becomes the content length, so
     * progress is measured against it. Returns the YouTube video id, or null when an exception is
     * caught; depending on the exception type, the notification then becomes an error, is
     * cancelled, or is left as it is.
     */
    public static String upload(final YouTube youtube, InputStream io, final long fileSize, Uri uriData, final Context context, YouTubeCallback youTubeCallback) {

        notifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID);
        Intent notificationIntent = new Intent(context, DashboardActivity.class);
        // Tapping the notification opens the dashboard with the upload's URI as the intent data.
        notificationIntent.setData(uriData);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // Marked ongoing so it cannot be swiped away during the upload; notifyFailedUpload clears
        // that flag on the same builder.
        builder.setContentTitle("Aver video upload")
                .setContentText("Please wait")
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true);
        // Posted before the try block, so the listener and the failure handlers always have a
        // notification under this id to update.
        Objects.requireNonNull(notifyManager).notify(UPLOAD_NOTIFICATION_ID, builder.build());

        String videoId = null;
        // The specific catch clauses come before the IOException clause because the Play-services,
        // consent and JSON error types are all IOException subclasses; placed after it, they would
        // never be reached.
        try {
            Video video = new Video();
            VideoStatus status = new VideoStatus();
            // Every video is uploaded as public.
            status.setPrivacyStatus("public");
            video.setStatus(status);
            VideoSnippet snippet = new VideoSnippet();
            // The title is the last path segment of the URI; for example, /storage/videos/clip.mp4
            // gives clip.mp4. mFile is kept so the failure notification can reuse the name.
            mFile = new File(uriData.getPath());
            videoTitle = mFile.getName();
            Calendar cal = Calendar.getInstance();
            snippet.setTitle(videoTitle);
            snippet.setDescription("Video uploaded by Aver on " + cal.getTime());
            // Tags are the fixed default keyword plus one generated from Constants.UPLOAD_CHANNEL,
            // which YouTubeMainActivity sets to the channel's uploads playlist id before it starts
            // the upload service.
            snippet.setTags(Arrays.asList(Constants.DEFAULT_KEYWORD,
                    GenerateKeyword.generateKeywordFromChannelId(Constants.UPLOAD_CHANNEL)));
            video.setSnippet(snippet);

            InputStreamContent mediaContent =
                    new InputStreamContent(VIDEO_FILE_FORMAT, new BufferedInputStream(io));
            mediaContent.setLength(fileSize);
            YouTube.Videos.Insert videoInsert = youtube.videos()
                    .insert("snippet,statistics,status", video, mediaContent);
            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // Turning off direct upload selects the resumable protocol, which sends the media in
            // chunks and reports each step to the progress listener.
            uploader.setDirectUploadEnabled(false);

            MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    // Each state updates the same builder and reposts it under
                    // UPLOAD_NOTIFICATION_ID, so a single progress notification changes in place.
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            builder.setContentText(context.getString(R.string.initiation_started))
                                    .setProgress((int) fileSize, (int) uploader.getNumBytesUploaded(), false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        case INITIATION_COMPLETE:
                            builder.setContentText(context.getString(R.string.initiation_completed))
                                    .setProgress((int) fileSize, (int) uploader.getNumBytesUploaded(), false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        case MEDIA_IN_PROGRESS:
                            // getProgress is a fraction from 0 to 1, so 0.42 while uploading
                            // clip.mp4 gives the title "clip.mp4 42%".
                            builder.setContentTitle(videoTitle + " " + (int) (uploader.getProgress() * 100) + "%")
                                    .setContentText(context.getString(R.string.upload_in_progress))
                                    .setProgress((int) fileSize, (int) uploader.getNumBytesUploaded(), false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        case MEDIA_COMPLETE:
                            // On completion the ongoing notification is replaced by a separate one
                            // that the user can dismiss.
                            showVideoUploadCompletedNotification(context, videoTitle);
                            break;
                        case NOT_STARTED:
                            Log.d(getClass().getSimpleName(), context.getString(R.string.upload_not_started));
                            break;
                    }
                }
            };
            //set upload progress listener
            uploader.setProgressListener(progressListener);

            //Execute upload
            Video returnedVideo = videoInsert.execute();
            Log.d(TAG, "Video upload completed");
            // This id is the value that checkIfProcessed takes later.
            videoId = returnedVideo.getId();
            Log.d(TAG, String.format("videoId = [%s]", videoId));
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            Log.e(TAG, "GooglePlayServicesAvailabilityIOException", availabilityException);
            notifyFailedUpload(context, context.getString(R.string.cant_access_play), notifyManager, builder);
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Log.i(TAG, String.format("UserRecoverableAuthIOException: %s", userRecoverableException.getMessage()));
            // No failure notification is shown here; the ongoing one stays while the broadcast
            // asks YouTubeMainActivity to open the consent screen.
            requestAuthToYouTubeAPI(context, userRecoverableException);
        } catch (GoogleJsonResponseException e) {
            Log.e(TAG, "GoogleJsonResponseException " + e.getStatusMessage());
            // Only the first error is inspected. Its domain, matched case-insensitively against
            // youtube.quota, chooses the quota callback; any other JSON error goes to the channel
            // callback with the status message.
            if (e.getDetails() != null && e.getDetails().getErrors() != null && e.getDetails().getErrors().get(0).getDomain().equalsIgnoreCase("youtube.quota")) {
                if (youTubeCallback != null) {
                    youTubeCallback.quotaExceededCallback(e.getDetails().getErrors().get(0).getReason());
                    Log.i(TAG, "" + e.getStatusMessage());
                }
            } else {
                if (youTubeCallback != null) {
                    youTubeCallback.createChannelCallback(e.getStatusMessage());
                    Log.i(TAG, "" + e.getStatusMessage());
                }
            }
            // The progress notification is removed instead of being turned into an error, which
            // leaves the error display to the callback.
            notifyManager.cancel(UPLOAD_NOTIFICATION_ID);
            TRY_RETRY_ATTEMPTS = false;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            notifyFailedUpload(context, context.getString(R.string.please_try_again), notifyManager, builder);
        } catch (Exception e) {
            // Any other exception is only logged; videoId stays null and the ongoing notification
            // stays up.
            Log.e(TAG, "Exception  " + e.getMessage());
        }
        return videoId;
    }

    // Displays an notification after the YouTube upload is completed
    private static void showVideoUploadCompletedNotification(Context context, String video) {
        // Builds a completion notification that carries no URI and cancels itself when tapped,
        // then removes the progress notification through the static notifyManager that upload set.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID);
        Intent notificationIntent = new Intent(context, DashboardActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle(video)
                .setContentText(context.getString(R.string.upload_completed))
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        Objects.requireNonNull(notificationManager).notify(UPLOAD_COMPLETED_ID, builder.build());
        notifyManager.cancel(UPLOAD_NOTIFICATION_ID);
    }

    // Requests authorization from the user if needed
    private static void requestAuthToYouTubeAPI(Context context, UserRecoverableAuthIOException e) {
        // The consent intent from the exception travels as an extra in a local broadcast.
        // YouTubeMainActivity's receiver unwraps it and starts it for REQUEST_AUTHORIZATION, but
        // only while that receiver is registered.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        Intent requestAuthIntent = e.getIntent();
        Intent upload = new Intent(Constants.REQUEST_AUTHORIZATION_INTENT);
        upload.putExtra(Constants.REQUEST_AUTHORIZATION_INTENT_PARAM, requestAuthIntent);
        bm.sendBroadcast(upload);
        Log.d(TAG, String.format("Sent broadcast %s", Constants.REQUEST_AUTHORIZATION_INTENT));
    }

    // Displays an error notification on YouTube upload failure
    private static void notifyFailedUpload(Context context, String errorMsg, NotificationManager notifyMgr, NotificationCompat.Builder builder) {
        // Reuses the upload's builder, so the progress notification is replaced in place and
        // becomes dismissible; the name comes from the mFile set by upload.
        builder.setContentTitle(mFile.getName() + " " + context.getString(R.string.yt_upload_failed)).setContentText(errorMsg).setOngoing(false);
        notifyMgr.notify(UPLOAD_NOTIFICATION_ID, builder.build());
        Log.e(ResumeYouTubeUpload.class.getSimpleName(), errorMsg);
    }

    /**
     * Checks if a given youtube video has got processed successfully.
     * This method should not be called a lot to keep the QPM low
     *
     * @param videoId : video id to get processing details of
     * @return : true if the provided video has been processed, false otherwise
     */
    public static boolean checkIfProcessed(String videoId, YouTube youTube) {
        // Requests only the processingDetails part for this id. Exactly one item must come back;
        // an unknown id returns an empty list and gives false.
        try {
            YouTube.Videos.List listVideosRequest = youTube.videos().list("processingDetails");
            listVideosRequest.setId(videoId);
            VideoListResponse response = listVideosRequest.execute();
            List<Video> videoList = response.getItems();
            if (videoList.size() != 1) {
                Log.e(TAG, String.format("Can't find video with ID [%s]", videoId));
                return false;
            }
            Video v = videoList.get(0);
            String uploadStatus = v.getProcessingDetails().getProcessingStatus();
            Log.e(TAG, String.format("Processing status of [%s] is [%s]", videoId, uploadStatus));
            // True only for the succeeded status; any other status, or an I/O error, gives false.
            return uploadStatus.equals(SUCCEEDED);
        } catch (IOException e) {
            Log.e(TAG, "Error fetching video metadata", e);
            return false;
        }
    }
}
