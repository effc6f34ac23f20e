package app.utils;

/**
 * Application constants.
 */
public final class Constants {

    // App store URLs
    public static final String URL_GOOGLE_PLAY_STORE_APP = "https://play.google.com/store/apps/details?id=com.freeradioBrazil";

    // Connectivity
    public static final String PROTOCOL_MMS = "mms";

    /** MIME_TYPE = text/plain */
    public static final String MIME_TEXT_PLAIN = "text/plain";

    /** File Extension = m3u8 */
    public static final String FILE_EXT_M3U8 = "m3u8";

    /** File Extension = pls */
    public static final String FILE_EXT_PLS = "pls";

    /** MEDIA FORMAT = HLS */
    public static final String MEDIA_FORMAT_HLS = "HLS";

    /** MEDIA FORMAT = audio/x-scpls */
    public static final String MEDIA_FORMAT_PLS_MIME_TYPE = "audio/x-scpls";

    /** Text Encoding */
    public static final String UTF8 = "UTF-8";

    // Notification IDs
    public static final int NOTIFICATION_ID_PLAYER = 1;
    /**
     * Each ID must differ from the others, because posting a notification with an ID already shown
     * replaces that notification instead of adding a new one.
     */
    public static final int NOTIFICATION_ID_CHANNEL_UPDATER = 2;
    public static final int NOTIFICATION_ID_PODCAST_UPDATER = 3;
    public static final int NOTIFICATION_ID_ALARM = 4;
    public static final int NOTIFICATION_ID_JOB_SERVICE = 5;

    /**
     * Constructor
     */
    private Constants() {
    }
}
