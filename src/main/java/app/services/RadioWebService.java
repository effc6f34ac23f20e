/*
 * Builds the web service's URLs from a base URL kept in the settings, and fetches a URL's body as
 * text that callers parse as JSON. ServerFactory makes a new instance on each call, so a changed
 * base URL setting applies to the next request.
 */
package app.services;

import android.content.Context;
import android.net.Uri;

import app.utils.AppSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The radio web service: the addresses of what it serves, and fetching them.
 */
public final class RadioWebService {

    private final Uri baseUrl;

    private RadioWebService(Uri baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Uri getUrlOfPrivacyPolicies(Context context) {
        return baseUrl.buildUpon().appendPath("privacy-policies.html").build();
    }

    public Uri getUrlOfAdSettings(Context context) {
        return baseUrl.buildUpon().appendPath("ads-settings.json").build();
    }

    public Uri getUrlOfRadioChannels(Context context) {
        // A base URL ending in /api with the country code br gives .../api/channels/br.json.
        return baseUrl.buildUpon().appendPath("channels")
                .appendPath(AppSettings.getWebServiceCountryCode(context) + ".json").build();
    }

    /**
     * @return the body of {@code url}, as UTF-8.
     * @throws IOException if the fetch fails or the server answers with an error.
     */
    public static String fetch(Uri url) throws IOException {
        // getInputStream throws IOException when the server answers with an HTTP error status, so
        // no error page is returned as a body.
        final HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \A matches only at the start of the input, so the one token read is the whole body,
            // and an empty body gives an empty string.
            return body.useDelimiter("\\A").hasNext() ? body.next() : "";
        } finally {
            // Runs after the scanner closes, whether the read succeeds or fails.
            connection.disconnect();
        }
    }

    public static final class ServerFactory {

        public static RadioWebService getServer(Context context) {
            return new RadioWebService(Uri.parse(AppSettings.getWebServiceUrl(context)));
        }
    }
}
