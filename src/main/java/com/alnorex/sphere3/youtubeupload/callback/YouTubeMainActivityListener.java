package com.alnorex.sphere3.youtubeupload.callback;

public interface YouTubeMainActivityListener {
	/**
	 * Shows an error dialog built from the two given strings.
	 */
	public void showErrorDialogue(String string, String string2);

}
