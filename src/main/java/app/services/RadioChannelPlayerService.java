/*
 * Plays a radio stream URL with one MediaPlayer. Its only action resumes the URL stored as the
 * last played channel, and when none is stored the start just stops the service. Playback is
 * asynchronous: the stream starts once it is prepared, and each new play releases the old player
 * first.
 */
package app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import app.BuildConfig;
import app.utils.AppSettings;

/** Plays radio channels. */
public final class RadioChannelPlayerService extends Service {

    private static final String ID = "3f0c5e1d-8b7a4c22-a1e94f70-5d6b2c18.RadioChannelPlayerService";
    private static final String ACTION_RESUME_LAST_PLAY = ID + ".RESUME_LAST_PLAY";

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_RESUME_LAST_PLAY.equals(intent.getAction())) {
            final String url = AppSettings.getLastPlayedChannelUrl(this);
            if (url != null) play(url);
            else stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Only one stream plays at a time.
        if (player != null) player.release();
        player = new MediaPlayer();
        // prepareAsync returns before the stream is ready, so start is left to the prepared
        // callback.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, e.getMessage(), e);
            // A failing setDataSource or prepareAsync stops the service, and onDestroy then
            // releases the player.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final class IntentBuilder extends ServiceIntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, RadioChannelPlayerService.class, action);
        }

        public static IntentBuilder newLastPlayResumer(Context context) {
            return new IntentBuilder(context, ACTION_RESUME_LAST_PLAY);
        }
    }
}
