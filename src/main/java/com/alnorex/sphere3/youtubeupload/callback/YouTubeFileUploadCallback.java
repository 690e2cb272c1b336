/*
 * Declares a single callback receiving the Uri of a selected file.
 */
package com.alnorex.sphere3.youtubeupload.callback;

import android.net.Uri;

public interface YouTubeFileUploadCallback {
	public void uploadFileToYouTube(Uri selectedFile);
}
