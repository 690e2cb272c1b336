package com.alnorex.sphere3.youtubeupload.callback;

public interface YouTubeMainActivityListener {
	/**
	 * Shows an error dialog with the given title and description.
	 */
	public void showErrorDialogue(String title, String description);

}
