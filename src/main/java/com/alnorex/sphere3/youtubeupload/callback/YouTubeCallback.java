package com.alnorex.sphere3.youtubeupload.callback;

/**
 * Receives an exceeded quota or a channel to create, each with its error message.
 */
public interface YouTubeCallback {
	public void quotaExceededCallback(String errorMsg);

	public void createChannelCallback(String errorMsg);
}
