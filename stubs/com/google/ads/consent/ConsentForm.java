// Stand-in for Google's consent library, which no registry serves: the form is a plain dialog
// with the two options; the choice is remembered and reported to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public final class ConsentForm {

    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // Calls back at once, whereas the library first loads its web form asynchronously.
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        final ConsentStatus[] options = {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED};
        new AlertDialog.Builder(builder.context)
                .setTitle("Ads (privacy policy: " + builder.privacyUrl + ")")
                .setItems(new CharSequence[] {"Personalized ads", "Non-personalized ads"}, (d, which) -> {
                    ConsentInformation.getInstance(builder.context).setConsentStatus(options[which]);
                    builder.listener.onConsentFormClosed(options[which], false);
                })
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static final class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here: both options always show, whereas the library lists only the options
         * requested.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
