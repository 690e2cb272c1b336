/*
 * Uploads the content Uri carried by an incoming Intent to YouTube on the IntentService worker
 * thread, then waits for the video to finish processing. onHandleIntent passes the Uri and a
 * YouTube instance from GsuiteLogin to a retry loop. That loop calls tryUpload until it gets a
 * video ID or runs out of retries. On success it polls ResumeYouTubeUpload.checkIfProcessed until
 * the video is ready or the timeout passes. A static YouTubeCallback, set through
 * setYouTubeCallback, is handed to every upload.
 */
package com.alnorex.sphere3.youtubeupload.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.youtubeupload.ResumeYouTubeUpload;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeCallback;
import com.google.api.services.youtube.YouTube;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class YouTubeUploadService extends IntentService {

	private static final String TAG = "YouTubeUploadService";
	private static final int MAX_RETRY = 3;
	private static final int UPLOAD_REATTEMPT_DELAY_SEC = 10;
	private static final int PROCESSING_POLL_INTERVAL_SEC = 60;
	private static final int PROCESSING_TIMEOUT_SEC = 20 * 60;
	/**
	 * Counts failed uploads for the retry loop, which compares it with MAX_RETRY before
	 * incrementing it.
	 */
	private int mUploadAttemptCount;
	/**
	 * Static, so it can be set before any service instance exists; it stays null if
	 * setYouTubeCallback is never called.
	 */
	private static YouTubeCallback mYouTubeCallback;

	public YouTubeUploadService() {
		super("YouTubeUploadService");
	}

	private static void threadSleep(int duration) throws InterruptedException {
		Log.d(TAG, String.format("Sleeping for [%d] ms ...", duration));
		Thread.sleep(duration);
		Log.d(TAG, String.format("Sleeping for [%d] ms ... done", duration));
	}

	private static long mStartTime;

	private static boolean timeoutExpired(final long startTime, final int timeout) {
		// Converts the timeout from seconds to milliseconds, e.g. 20 * 60 = 1200 s becomes
		// 1,200,000 ms.
		return System.currentTimeMillis() - startTime >= (timeout * 1000);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Uri contentUri = intent.getData();
		YouTube youtube = GsuiteLogin.getYouTubeApiInstance();

		// An Intent without a data Uri starts no upload.
		if (null != contentUri) {
			try {
				tryUploadAndShowNotification(contentUri, youtube);
			} catch (InterruptedException e) {
			}
		}
		return;
	}

	private void tryUploadAndShowNotification(Uri contentUri, YouTube youtubeApi) throws InterruptedException {
		while (true) {
			Log.i(TAG, String.format("Uploading [%s] to YouTube", contentUri.toString()));
			String videoId = tryUpload(contentUri, youtubeApi);
			if (null != videoId) {
				Log.i(TAG, String.format("Uploaded video with ID: %s", videoId));
				tryShowSelectableNotification(videoId, youtubeApi);
				break;
			} else {
				Log.e(TAG, String.format("Failed to upload %s", contentUri.toString()));

				// The post-increment compares the old count. With MAX_RETRY 3, failures at counts
				// 0, 1 and 2 retry, and the failure at count 3 gives up, so there are at most four
				// attempts.
				if (mUploadAttemptCount++ >= MAX_RETRY || !ResumeYouTubeUpload.TRY_RETRY_ATTEMPTS) {
					Log.e(TAG, String.format("Giving up on trying to upload %s after %d attempts",
							contentUri.toString(), mUploadAttemptCount));

					break;
				} else {
					Log.i(TAG, String.format("Will retry to upload the video ([%d] out of [%d] reattempts)",
							mUploadAttemptCount, MAX_RETRY));

					threadSleep(UPLOAD_REATTEMPT_DELAY_SEC * 1000);
				}
			}
		}
	}

	private void tryShowSelectableNotification(final String videoId, final YouTube youtubeApi)
			throws InterruptedException {
		// Poll until the video is processed or the timeout expires
		boolean videoReady = false;
		// Because the timeout is checked after each poll, a 60 s interval and a 1200 s timeout
		// give roughly 21 polls.
		mStartTime = System.currentTimeMillis();
		while (!videoReady) {
			videoReady = ResumeYouTubeUpload.checkIfProcessed(videoId, youtubeApi);
			if (videoReady) {
				break;
			} else {
				Log.d(TAG,
						String.format("Video [%s] is not processed yet, will retry after [%d] seconds",
								videoId, PROCESSING_POLL_INTERVAL_SEC));
			}

			if (timeoutExpired(mStartTime, PROCESSING_TIMEOUT_SEC)) {
				Log.d(TAG, String.format("Bailing out polling for processing status after [%d] seconds",
						PROCESSING_TIMEOUT_SEC));
				break;
			}

			threadSleep(PROCESSING_POLL_INTERVAL_SEC * 1000);
		}
	}

	private String tryUpload(Uri contentUri, YouTube youtubeApi) {
		String videoId = null;
		InputStream videoFileInputStream = null;
		try {

			// The size comes from the file descriptor before the stream is opened. A
			// FileNotFoundException from either step leaves videoId null, which the caller counts
			// as a failed attempt.
			long fileSize = getContentResolver().openFileDescriptor(contentUri, "r").getStatSize();

			videoFileInputStream = getContentResolver().openInputStream(contentUri);
			videoId = ResumeYouTubeUpload.upload(youtubeApi, videoFileInputStream, fileSize, contentUri,
					getApplicationContext(), mYouTubeCallback);
		} catch (FileNotFoundException e) {
			Log.e(getApplicationContext().toString(), e.getMessage());
		} finally {
			// The stream is closed whether or not the upload succeeded, and a failure to close is
			// ignored.
			try {
				if (videoFileInputStream != null) {
					videoFileInputStream.close();
				}
			} catch (IOException e) {
			}
		}

		return videoId;
	}

	/**
	 * Affects every later upload, because the field is static.
	 */
	public static void setYouTubeCallback(YouTubeCallback callBack) {
		mYouTubeCallback = callBack;
	}
}
