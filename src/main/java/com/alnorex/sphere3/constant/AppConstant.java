/*
 * Holds the app's shared constants: preference and intent-extra keys, broadcast actions, login and
 * storage labels, MIME types, Google Drive request paths, sign-in scopes and small integer codes.
 * The integer codes are unique only within their own group, so one number can name different
 * things in different groups.
 */
package com.alnorex.sphere3.constant;

public class AppConstant {
    /**
     * These codes overlap other groups: 0 is also MP4 and LOW, 1 is also MOV, MID, IMAGE_TYPE and
     * HORIZONTAL_LIST, and VERTICAL_LIST's 2 is also TGPP, HIGH and VIDEO_TYPE, so a stored int is
     * only meaningful when its group is known.
     */
    public static final int JPEG = 0;
    public static final int PNG = 1;
    public static final int VERTICAL_LIST = 2;
    public static final String LIST_OF_ACCOUNTS="listOfAccounts";
    /**
     * IS_DEFAULT_DRIVE and ROOT are not final, so any code can reassign them and every later
     * reader gets the new string.
     */
    public static String IS_DEFAULT_DRIVE="default_drive_status";
    public static String ROOT="root";
    /**
     * Bare category words, not type/subtype strings; the full MIME types used with Drive are
     * further down.
     */
    public static final String PDF_MIME_TYPE = "pdf";
    public static final String IMAGE_MIME_TYPE = "image";
    public static final String VIDEO_MIME_TYPE ="video";
    public static final int PING_TIME_FOR_REACHABLE_CHECK = 5000;
    public static final String TROUBLESHOOT_AP_MODE_PREF = "troubleShootApModePref";
    public static final String CURRENTLY_SIGNED_IN_PREF="currentlySignedInPref";
    //CAMERA MESSAGES
    public static final String BATTERY_INTENT = "com.alnorex.sphere3.ACTION_BATTERY";
    /**
     * Intent actions match by exact string, so a sender and every filter must use these same
     * values. These three carry the app package prefix, while USB_DETACHED_BROADCAST and the Wi-Fi
     * discovery action do not.
     */
    public static final String CAPTURE_INTENT = "com.alnorex.sphere3.ACTION_CAPTURE";
    public static final String UPDATE_INTENT = "com.alnorex.sphere3.ACTION_UPDATE";
    public static final String USB_DETACHED_BROADCAST = "usb.detached.broadcast";



    public static final String INTENT_ACTION_WIFI_DISCOVERY_FINISHED = "intent.action.wifi.discovery.finished";

    //Set brightness and etc
    public static final String EXTRA_BRIGHTNESS = "brightness_value";
    /**
     * Extra keys for camera setting values sent with an intent; a receiver gets a value back only
     * under the exact key it was put with.
     */
    public static final String EXTRA_CONTRAST = "contrast_value";
    public static final String EXTRA_CAMERA_FREQ = "frequency_value";
    public static final String EXTRA_CAMERA_FREEZE = "freeze_value";
    public static final String EXTRA_CAMERA_MODE = "mode_value";
    public static final String EXTRA_EXPOSURE = "exposure_value";

    public static final String CAMERA_PREF = "cameraPref";
    public static final String IMAGE_FORMAT = "image_format";

    /**
     * One resolution preference key per camera model, so a choice saved for one model is not read
     * back for another.
     */
    public static final String CAMERA_RES_F70_USB_PREF = "camera_res_f70";
    public static final String CAMERA_RES_M15_USB_PREF = "camera_res_m15";
    public static final String CAMERA_RES_M70_USB_PREF = "camera_res_m70";
    public static final String CAMERA_RES_SDC_650_USB_PREF= "camera_res_sdc_650";
    public static final String CAMERA_RES_U50_USB_PREF= "camera_res_u50";
    public static final String CAMERA_RES_U70_USB_PREF= "camera_res_U70";
    public static final String RECORDING_VOLUME = "recording_volume";
    public static final String RECORDING_QUALITY = "recording_quality";
    public static final String RECORDING_FORMAT = "recording_format";
    public static final String AVER_LOGS_FOLDER_NAME = "Logs";

    public static final String FROM_DASHBOARD="fromDashboard";
    public static final String FROM_EDIT_ACCOUNT="fromEditAccount";
    public static final String FROM_ONBOARD="fromOnboarding";
    public static final String FOLDER_MIME_TYPE="folder";

    //GSUITE SIGN IN
    public static final int GSUITE_SIGN_IN=9001;
    /**
     * Request codes are told apart only by value, so this one, GSUITE_SIGN_IN,
     * REQUEST_CODE_SIMPLE_UPLOAD and UNKNOWN_REQUEST each hold a different number.
     */
    public static final int GSUITE_SIGN_IN_FOR_YOUTUBE=1111;
    public static final String AP_MODE_WIFI_PASSWORD="<AP_MODE_WIFI_PASSWORD>";
    /**
     * Full type/subtype MIME strings, the form a Drive file's mimeType takes.
     */
    public static final String DRIVE_IMAGE_MIME_TYPE_JPEG="image/jpeg";
    public static final String DRIVE_IMAGE_MIME_TYPE_PNG="image/png";
    public static final String DRIVE_IMAGE_MIME_TYPE_PDF="application/pdf";
    public static final String DRIVE_IMAGE_MIME_TYPE_MP4="video/mp4";
    public static final String DRIVE_IMAGE_MIME_TYPE_3GP="video/3gp";

    // GOOGLE DRIVE CONSTANTS
    public static final String GOOGLE_DRIVE="Google Drive";
    public static final String MY_DRIVE="My Drive";
    public static final String ONEDRIVE_AVER_ID="onedrive_aver_id";
    public static final String ONE_DRIVE="One Drive";
    public static final String ONE_DRIVE_IMAGE_MIME_TYPE="image";
    public static final String ONE_DRIVE_VIDEO_MIME_TYPE="video";
    public static final String GUEST_USER="Guest User";
    public static final String LOCAL_DRIVE="local_drive";
    /**
     * With MP4 at 0, MOV at 1 and TGPP at 2, the three video formats get distinct codes.
     */
    public static final int MOV=1;
    public static final int TGPP=2;
    //Login Type
    public static final String LOGIN_TYPE="loginType";
    /**
     * Values stored under the LOGIN_TYPE key, each naming one sign-in route, and all five differ.
     */
    public static final String LOGIN_TYPE_GMAIL="gmailLogin";
    public static final String LOGIN_TYPE_GUEST="guestUserLogin";
    public static final String LOGIN_TYPE_ONE_DRIVE="oneDriveLogin";
    public static final String LOGIN_TYPE_MICROSOFT="microsoftLogin";
    public static final String LOGIN_TYPE_LOCALLY="localLogin";
    /**
     * Root of the Google Drive and YouTube APIs, the one setting every Google API URL and client
     * of the app is built on. It is Google's unless the system property google.api.root names
     * another server (runs and tests point it at the stand-in in stubs/); tests may also set it.
     */
    public static String GOOGLE_API_ROOT = System.getProperty("google.api.root", "https://www.googleapis.com/");
    /**
     * Paths below GOOGLE_API_ROOT. The %s takes the parent folder id through String.format. For
     * example, id "abc" gives q='abc'+in+parents. fields=files(*) asks for every file field.
     */
    public static final String GOOGLE_DRIVE_GET_AVER_FOLDER_FILES = "drive/v3/files?q='%s'+in+parents&fields=files(*)";
    /**
     * Lists files with no query. Like the other paths it has no leading slash, so plain joining
     * needs a root that ends in one, as the default root does.
     */
    public static final String GOOGLE_DRIVE_GET_ALL_FILES = "drive/v3/files";
    /**
     * The %s takes a file id, and alt=media returns the file's content rather than its metadata;
     * for example, id abc gives drive/v3/files/abc?alt=media.
     */
    public static final String GOOGLE_DRIVE_DOWNLOAD_IMAGE = "drive/v3/files/%s?alt=media";

    public static final String GOOGLE_DRIVE_IMAGE_MIME_TYPE="image";
    /**
     * The MIME type Drive gives to folders, which sets them apart from ordinary files.
     */
    public static final String GOOGLE_DRIVE_FOLDER_MIME_TYPE= "application/vnd.google-apps.folder";
    public static final int REQUEST_CODE_SIMPLE_UPLOAD = 6767;
    public static final int UNKNOWN_REQUEST=101;
    /**
     * Not final: it starts at 1, and any code may change it for every later reader.
     */
    public static int GRIDTOLISTORIENTATION=1;
    public static final String FULLSCREEN_FREEZE="Freeze";
    public static final String FULLSCREEN_RECORD="Record";
    public static final String FULLSCREEN_SCREENSHOT="Screenshot";
    public static final String FULLSCREEN_SNIPPING="Snipping";
    public static final String FULLSCREEN_ANNOTATE="Annotate";
    public static final String FULLSCREEN_SPLITSCREEN="Splitscreen";
    public static final String FULLSCREEN_FOCUS="Focus";
    public static final String FULLSCREEN_ROTATE="Rotate";
    public static final String LIBRARY_FRAGMENT="LibraryFragment";
    public static final String CAMERA_FRAGMENT="CameraListFragment";
    public static final String LIBRARY_FRAGMENT_CANCEL_REQUEST = "libraryFragment_cancel_request";
    public static final String SOURCE_FILE="source_file_id";
    public static final String PARENT_SOURCE_FILE="parent_source_file_id";
    public static final String TARGET_FILE="target_file_id";
    public static final String LIST_OF_SPLIT_SCREEN_OPTION="toolbar_options";
    public static final int SPLITSCREEN_MAX_FILE_SELECT_COUNT=3;
    public static final String SCHEME_CONTENT = "content";
    public static final String TERMS_OF_SERVICES="https://vendor.example/terms-of-service";
    public static final String PRIVACY_POLICY="https://vendor.example/privacy-policy";
    public static final int RESTRICTED_FILE_COUNT=4;



    /**
     * Requested at Microsoft sign-in: openid for the sign-in itself, then Microsoft Graph
     * permissions for mail, files and basic user profiles.
     */
    public static final String[] SCOPES = {
            "openid",
            "Mail.ReadWrite",
            "mail.send",
            "Files.ReadWrite",
            "User.ReadBasic.All"
    };

    public static final String GUEST_EMAIL="guestuser@guest.example";
    public static final String ACCEPTED_UPLOAD_MIME_TYPES = "*/*";

    // Used to notify that starting to record fails.
    public static final String START_RECORDING_FAIL = "com.alnorex.start_recording_fail";
    /**
     * LOW, MID and HIGH are 0, 1 and 2, so they compare in that order as ints.
     */
    public static final int LOW = 0;
    public static final int MID = 1;
    public static final int HIGH = 2;
    public static final int HORIZONTAL_LIST = 1;

    public static final int MINUTES_PER_HOUR = 60;
    public static final int SECONDS_INTERVAL_OF_FIVE = 5;
    public static final int MP4 = 0;
    public static final String DEFAULT_DRIVE = "default drive";
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    /**
     * 0 and 3 are the codes Volley's Request.Method uses for GET and DELETE.
     */
    public static final int VOLLEY_GET=0;

    public static final int VOLLEY_DELETE=3;
    public static final int TOKEN_DELAY=2000;
    public static final int GOOGLE_DRIVE_SERVICE_DELAY=2000;
    public static final String IMAGE_FULL_VIEW_CONTENT = "imageFullViewContent";
    public static final String CAMERA_FILTER_ALL_CAMERAS = "cameraFilterAllCameras";
    public static final String CAMERA_FILTER_IN_MY_CLASSROOM = "cameraFilterInMyClassroom";

    //Help guide URL
    public static String HELP_GUIDE_URL="https://vendor.example/help-guide.pdf";
}
