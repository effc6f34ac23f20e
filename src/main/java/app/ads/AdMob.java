/*
 * Reads AdMob values from the stored ad settings JSON. A missing key gives false or null, and the
 * publisher id is cut out of the app id.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

/** AdMob's settings, as the ad settings updater stored them. */
public final class AdMob {

    public static boolean isSupported(Context context) {
        return AppSettings.Ads.getSettings(context).optBoolean("admob_supported");
    }

    /** @return the app id, such as {@code ca-app-pub-123~456}, or null when none is known. */
    public static String getAppId(Context context) {
        final String appId = AppSettings.Ads.getSettings(context).optString("admob_app_id");
        // optString gives an empty string for a missing key, and that empty string is returned as
        // null.
        return appId.isEmpty() ? null : appId;
    }

    /** @return the publisher part of the app id, such as {@code pub-123}, or null. */
    public static String getPublisherId(Context context) {
        final String appId = getAppId(context);
        if (appId == null) return null;
        // For ca-app-pub-123~456 this takes the text from where "pub-" starts up to just before
        // '~', giving pub-123.
        return appId.substring(appId.indexOf("pub-"), appId.indexOf('~'));
    }
}
