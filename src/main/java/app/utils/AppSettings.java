/*
 * Reads and writes the app's settings in one private shared preferences file, with nested classes
 * grouping the ad and Firebase keys. Writes use apply, which updates the file in the background
 * while readers see the new value at once. Some values come from resources: the country code
 * always, and the web service URL unless one is stored.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.R;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's settings, kept in its shared preferences. */
public final class AppSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** @return the app start count, this start included. */
    public static int incrementAppStartCount(Context context) {
        // The first start reads the default 0, then stores and returns 1.
        final int count = prefs(context).getInt("app_start_count", 0) + 1;
        prefs(context).edit().putInt("app_start_count", count).apply();
        return count;
    }

    /** @return 0: by name; 1: most listened. */
    public static int getRadioChannelsSortBy(Context context) {
        return prefs(context).getInt("radio_channels_sort_by", 0);
    }

    public static void setRadioChannelsSortBy(Context context, int sortBy) {
        prefs(context).edit().putInt("radio_channels_sort_by", sortBy).apply();
    }

    public static String getWebServiceCountryCode(Context context) {
        return context.getString(R.string.web_service__country_code);
    }

    public static String getWebServiceUrl(Context context) {
        // A stored URL wins over the one in resources.
        return prefs(context).getString("web_service_url", context.getString(R.string.web_service__url));
    }

    /** @return the stream URL of the channel played last, or null. */
    public static String getLastPlayedChannelUrl(Context context) {
        return prefs(context).getString("last_played_channel_url", null);
    }

    public static final class Ads {

        public static long getLastServerSynced(Context context) {
            return prefs(context).getLong("ads__last_server_synced", 0);
        }

        public static JSONObject getSettings(Context context) {
            try {
                // With no stored settings, the result is an empty object, so every opt getter
                // returns its default; a corrupt string does the same through the catch.
                return new JSONObject(prefs(context).getString("ads__settings", "{}"));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** Stores the ad settings from the web service, and now as their sync time. */
        public static void setSettings(Context context, JSONObject settings) {
            // Settings and sync time are written in one edit, so they change together;
            // getLastServerSynced reads 0 until the first successful sync.
            prefs(context).edit().putString("ads__settings", settings.toString())
                    .putLong("ads__last_server_synced", System.currentTimeMillis()).apply();
        }

        public static void setAdMobConsentStatus(Context context, ConsentStatus status) {
            // Stored by its enum name.
            prefs(context).edit().putString("ads__admob_consent_status", status.name()).apply();
        }
    }

    public static final class Firebase {

        public static long getEventUserAddsFavoriteStationLastSent(Context context) {
            // Reads 0 until a time has been set.
            return prefs(context).getLong("firebase__user_adds_favorite_station_last_sent", 0);
        }

        public static void setEventUserAddsFavoriteStationLastSent(Context context, long time) {
            prefs(context).edit().putLong("firebase__user_adds_favorite_station_last_sent", time).apply();
        }
    }
}
