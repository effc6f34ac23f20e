/*
 * Reads whether Audience Network is supported from the stored ad settings JSON; a missing key
 * reads as false.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

/** Audience Network's settings, as the ad settings updater stored them. */
public final class FacebookAn {

    public static boolean isSupported(Context context) {
        return AppSettings.Ads.getSettings(context).optBoolean("facebook_an_supported");
    }
}
