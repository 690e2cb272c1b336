package com.alnorex.sphere3.youtubeupload;

/**
 * Holds app-wide settings for the YouTube upload flow. UPLOAD_CHANNEL is the only member that is
 * written at run time.
 */
public class Constants {

    public static final String APP_NAME = "Sphere3";
    public static final String NOTIFICATION_CHANNEL_ID = "channelId";
    /**
     * Stays null until YouTubeMainActivity stores the uploads playlist id of the signed-in channel
     * here, before it starts the upload.
     */
    public static String UPLOAD_CHANNEL = null;

    /**
     * Local broadcast action. ResumeYouTubeUpload sends it and the UploadBroadcastReceiver in
     * YouTubeMainActivity handles it.
     */
    static final String REQUEST_AUTHORIZATION_INTENT = "com.alnorex.sphere3.RequestAuth";
    /**
     * Extra key under which the consent Intent travels inside that broadcast.
     */
    static final String REQUEST_AUTHORIZATION_INTENT_PARAM = "com.alnorex.sphere3.RequestAuth.param";

    // OAuth scopes requested for the YouTube API
    public static final String[] SCOPES = {
            "profile",
            "https://www.googleapis.com/auth/youtube"
    };

    /******************this value is used to append in genreated keyword for YouTube upload****************/
    public static final String DEFAULT_KEYWORD = "ytdl";
    public static final int MAX_KEYWORD_LENGTH = 30;

}
