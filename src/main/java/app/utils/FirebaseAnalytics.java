package app.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.BuildConfig;

/**
 * Firebase Analytics for tracking app user usage / events.
 */
public final class FirebaseAnalytics {

    // Identifier used in log messages
    private static final String ID = "ad3e494c-1f85fe79-7e7f8784-c8775668.FirebaseAnalytics";

    public static final int MAX_LEN__PARAM_NAME = 40;
    public static final int MAX_LEN__EVENT_NAME = 40;
    public static final String PARAM__COUNTRY_CODE = "country_code";
    public static final String PARAM__STATION_NAME = "station_name";

    public static final int MAX_LEN__STRING_PARAM = 100;

    private FirebaseAnalytics() {
    }

    public enum Event {

        USER_LISTENED_TO_RADIO_FOR_ONE_PLUS_MINUTES("user_listened_for_1plus_mins"),

        USER_LISTENED_TO_RADIO_FOR_THREE_PLUS_MINUTES("user_listened_for_3plus_mins"),

        USER_ADDS_FAVORITE_STATION("user_adds_favorite_station"),

        USER_SAW_FIFTH_INTERSTITIAL_AD("user_saw_fifth_interstitial_ad"),

        USER_SAW_TENTH_INTERSTITIAL_AD("user_saw_tenth_interstitial_ad"),

        USER_KEPT_APP_FOR_3PLUS_DAYS("user_kept_app_for_3plus_days"),

        USER_KEPT_APP_FOR_7PLUS_DAYS("user_kept_app_for_7plus_days"),

        USER_OPENS_APP_AT_3RD_TIME("user_opens_app_at_3rd_time")
        ;


        private final String eventName;

        Event(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Send event data to Firebase Console for review.
         *
         * @param context context
         * @param stringDataName string data name
         * @param stringDataValue string data value
         */
        public void send(final Context context, String stringDataName, String stringDataValue) {

            switch (this) {

                // A last-sent time above zero means this event went out before, so it is dropped
                // for good after the first send.
                case USER_ADDS_FAVORITE_STATION:
                    // Sent only once
                    if (AppSettings.Firebase.getEventUserAddsFavoriteStationLastSent(context) > 0) {
                        return;
                    }
                    break;
            }

            // Limit the length of the string value
            if (stringDataValue != null && stringDataValue.length() > MAX_LEN__STRING_PARAM) {
                stringDataValue = stringDataValue.substring(0, MAX_LEN__STRING_PARAM);
            }

            final Bundle stringData = new Bundle();
            // The country code is attached to every event, even when no extra name and value are
            // given.
            stringData.putString(PARAM__COUNTRY_CODE, AppSettings.getWebServiceCountryCode(context));
            // The extra pair is added only when both name and value are non-null.
            if (stringDataName != null && stringDataValue != null) {
                stringData.putString(stringDataName, stringDataValue);
            }

            final com.google.firebase.analytics.FirebaseAnalytics firebase =
                    com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);

            // This event keeps its unprefixed name in the "ui1" flavor
            String prefixedEventName;
            if (this == USER_LISTENED_TO_RADIO_FOR_ONE_PLUS_MINUTES && "ui1".equals("ui1")) {
                prefixedEventName = "user_listened_to_radio_for_1plus_minutes";
            }
            else {
                prefixedEventName = prefixEventName(context, this.eventName);
            }

            Log.d(BuildConfig.TAG, ID + " -> sending event: " + prefixedEventName);
            firebase.logEvent(prefixedEventName, stringData);

            switch (this) {

                // The sent time is stored only after logEvent returns, so if that call throws, the
                // next call tries again.
                case USER_ADDS_FAVORITE_STATION:
                    AppSettings.Firebase.setEventUserAddsFavoriteStationLastSent(context, System.currentTimeMillis());
                    break;
            }
        }

        /**
         * Prefix the event name with the country code (e.g. "us_").
         * @param context application context
         * @param eventName event name
         * @return event name prefixed by country code
         */
        private static String prefixEventName(Context context, String eventName) {
            // With country code "br", "user_adds_favorite_station" becomes
            // "br_user_adds_favorite_station".
            return String.format("%s_%s", AppSettings.getWebServiceCountryCode(context), eventName);
        }
    }
}
