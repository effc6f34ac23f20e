/*
 * Reads whether the user consent form is enabled from the stored ad settings; a missing key reads
 * as false.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

/** Ad settings, as the ad settings updater stored them. */
public final class Ads {

    public static boolean isUserConsentFormEnabled(Context context) {
        return AppSettings.Ads.getSettings(context).optBoolean("user_consent_form_enabled");
    }
}
