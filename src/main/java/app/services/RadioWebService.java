package app.services;

import android.content.Context;
import android.net.Uri;

import app.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        return baseUrl.buildUpon().appendPath("channels")
                .appendPath(AppSettings.getWebServiceCountryCode(context) + ".json").build();
    }

    /**
     * @return the body of {@code url}, as UTF-8.
     * @throws IOException if the fetch fails or the answer is not 200 OK.
     */
    public static String fetch(Uri url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + " -> " + connection.getResponseCode());
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                final byte[] buffer = new byte[8192];
                for (int count; (count = input.read(buffer)) > 0; ) body.write(buffer, 0, count);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static final class ServerFactory {

        public static RadioWebService getServer(Context context) {
            return new RadioWebService(Uri.parse(AppSettings.getWebServiceUrl(context)));
        }
    }
}
