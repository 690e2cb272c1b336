package com.alnorex.sphere3.youtubeupload.callback;

/**
 * Receives per-account events: an exceeded quota or a channel to create.
 */
public interface YouTubeCallback {
	public void quotaExceededCallback(String accountId);

	public void createChannelCallback(String accountId);
}
