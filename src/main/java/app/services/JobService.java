/*
 * Runs jobs named by the intent action on a single worker thread. A job either sends a Firebase
 * event named in the intent's data, or fetches the ad settings JSON from the web service and
 * stores it. Each start queues one task that ends with stopSelf(startId), so the service stops
 * only after the latest start's task is done. IntentBuilder makes the start intents and the
 * pending intents.
 */
package app.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import app.BuildConfig;
import app.utils.AppSettings;
import app.utils.FirebaseAnalytics;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Does the app's background jobs, one at a time, off the main thread. */
public final class JobService extends Service {

    private static final String ID = "6c1a2a43-54f1b7a1-0e3c6b64-9d2f0a57.JobService";
    private static final String ACTION_SEND_ANALYTICS_EVENT = ID + ".SEND_ANALYTICS_EVENT";
    private static final String ACTION_UPDATE_AD_SETTINGS = ID + ".UPDATE_AD_SETTINGS";

    /**
     * One thread per service instance, so jobs run in the order their starts arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            try {
                if (ACTION_SEND_ANALYTICS_EVENT.equals(intent.getAction())) {
                    // The scheme-specific part is the enum name that newAnalyticsEventSender put
                    // there; an unknown name makes valueOf throw, and the catch below logs it.
                    FirebaseAnalytics.Event.valueOf(intent.getData().getSchemeSpecificPart())
                            .send(this, null, null);
                } else if (ACTION_UPDATE_AD_SETTINGS.equals(intent.getAction())) {
                    // A failed fetch throws before anything is stored.
                    AppSettings.Ads.setSettings(this, new JSONObject(RadioWebService.fetch(
                            RadioWebService.ServerFactory.getServer(this).getUrlOfAdSettings(this))));
                }
            } catch (Throwable t) {
                // Throwable is caught so that even errors still reach stopSelf.
                Log.e(BuildConfig.TAG, t.getMessage(), t);
            }
            // stopSelf(startId) does nothing if a later start has arrived since, so a job queued
            // behind this one is not cut short.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run, but no new ones are taken.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class IntentBuilder extends ServiceIntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, JobService.class, action);
        }

        public static IntentBuilder newAnalyticsEventSender(Context context, FirebaseAnalytics.Event event) {
            final IntentBuilder builder = new IntentBuilder(context, ACTION_SEND_ANALYTICS_EVENT);
            // The event is the intent's data, so the senders of two events are two PendingIntents.
            builder.intent.setData(Uri.fromParts("event", event.name(), null));
            return builder;
        }

        public static IntentBuilder newAdSettingsUpdater(Context context) {
            return new IntentBuilder(context, ACTION_UPDATE_AD_SETTINGS);
        }

        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            // FLAG_IMMUTABLE is always added to the caller's flags.
            return PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
