/*
 * Rings an alarm when started with the alarm action. It becomes a foreground service with a
 * high-importance notification whose tap and full-screen intents open AlarmActivity, plays the
 * default alarm sound in a loop, and starts that activity with the alarm's extras. A later start
 * with the terminate action stops the service, and onDestroy releases the player and removes the
 * notification. IntentBuilder makes both intents, and its setters put the extras AlarmActivity
 * reads.
 */
package app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import app.BuildConfig;
import app.activities.AlarmActivity;
import app.utils.Constants;

/**
 * Rings alarms: a foreground service that shows the alarm notification, plays the alarm sound and
 * opens {@link AlarmActivity}, until the terminator stops it.
 */
public final class AlarmService extends Service {

    private static final String ID = "b27d4e90-1c3f5a86-47e2d0b9-8a61f3c5.AlarmService";
    private static final String ACTION_ALARM = ID + ".ALARM";
    private static final String ACTION_TERMINATE = ID + ".TERMINATE";
    private static final String NOTIFICATION_CHANNEL_ID = "alarm";

    /**
     * Null until the first ring; ring leaves it set even when preparing the sound fails.
     */
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is read without a null check; START_NOT_STICKY means the system does not
        // restart the service with a null intent.
        if (ACTION_ALARM.equals(intent.getAction())) {
            // Every extra of the alarm intent is copied, so the screen gets the id, message, logo
            // and player intent. NEW_TASK is needed to start an activity from a service.
            final Intent screen = new Intent(this, AlarmActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(intent);
            final NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // The channel is created on every alarm so that it surely exists before the
            // notification uses it.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            // Request code 0 with UPDATE_CURRENT means each alarm replaces the extras of the one
            // pending intent, so the notification opens the latest alarm.
            final PendingIntent screenPendingIntent = PendingIntent.getActivity(this, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The message extra becomes the notification title, and the same pending intent serves
            // both as the tap target and as the full-screen intent.
            startForeground(Constants.NOTIFICATION_ID_ALARM, new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentTitle(intent.getCharSequenceExtra(AlarmActivity.EXTRA_ALARM_MESSAGE))
                    .setContentIntent(screenPendingIntent)
                    .setFullScreenIntent(screenPendingIntent, true)
                    .build());
            // The sound starts and the screen opens only after the service is already in the
            // foreground.
            ring();
            startActivity(screen);
        } else if (ACTION_TERMINATE.equals(intent.getAction())) {
            // Stopping leads to onDestroy, which releases the sound and removes the notification.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void ring() {
        // If a second alarm arrives while one is ringing, the sound already playing is kept and no
        // second player starts.
        if (player != null) return;
        try {
            player = new MediaPlayer();
            // Alarm usage makes the sound play on the alarm audio stream.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setLooping(true);
            // prepare blocks until ready, so start can follow at once; any failure is logged and
            // the alarm goes on without sound.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        // The player is null if no alarm rang in this instance.
        if (player != null) player.release();
        // STOP_FOREGROUND_REMOVE also takes the notification down, not just the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each factory fixes the action. The setters put extras under AlarmActivity's keys and return
     * the builder, so calls can be chained.
     */
    public static final class IntentBuilder extends ServiceIntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, AlarmService.class, action);
        }

        public static IntentBuilder newAlarm(Context context) {
            return new IntentBuilder(context, ACTION_ALARM);
        }

        public static IntentBuilder newAlarmTerminator(Context context) {
            return new IntentBuilder(context, ACTION_TERMINATE);
        }

        public IntentBuilder setId(String id) {
            intent.putExtra(AlarmActivity.EXTRA_ID, id);
            return this;
        }

        public IntentBuilder setTitle(CharSequence title) {
            intent.putExtra(AlarmActivity.EXTRA_ALARM_MESSAGE, title);
            return this;
        }

        public IntentBuilder setIconUri(Uri iconUri) {
            intent.putExtra(AlarmActivity.EXTRA_LOGO_URI, iconUri);
            return this;
        }

        public IntentBuilder setPlayerServiceIntent(Intent playerServiceIntent) {
            intent.putExtra(AlarmActivity.EXTRA_PLAYER_SERVICE_INTENT, playerServiceIntent);
            return this;
        }

        /**
         * Returns the builder's own intent, so later setter calls still change it.
         */
        public Intent build() {
            return intent;
        }
    }
}
