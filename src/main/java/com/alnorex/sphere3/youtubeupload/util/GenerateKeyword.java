package com.alnorex.sphere3.youtubeupload.util;

public class GenerateKeyword {
	/**
	 * Returns a search keyword built from the account ID, at most 30
	 * characters long
	 * 
	 * @param accountId
	 *            : The account ID of the account
	 * @return: The generated search keyword
	 */
	public static String generateKeywordFromChannelId(String accountId) {
		if (accountId == null)
			accountId = "";
		String searchKeyword = "ytdl" + accountId;
		// Non-word characters are removed before the 30-char cut, so "ytdl" plus 40 letters keeps
		// 26.
		searchKeyword = searchKeyword.replaceAll("\\W", "");
		if (searchKeyword.length() > 30) {
			int start = 0;
			int end = 30;
			searchKeyword = searchKeyword.substring(start, end);
		}
		return searchKeyword;
	}

}
