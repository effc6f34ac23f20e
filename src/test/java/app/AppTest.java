/*
 * Robolectric tests of app start-up, the Run and Go helpers, the ad settings updater against a
 * local server, Firebase events, and resuming the last played stream. Calls into the third-party
 * SDKs are checked through their lines in the shadow log. Work that runs on a background thread is
 * awaited by polling.
 */
package app;

import static app.Tests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import app.ads.AdMob;
import app.ads.Ads;
import app.ads.FacebookAn;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;
import app.utils.FirebaseAnalytics.Event;
import app.utils.Run;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startInitializesWhatTheFlagAndTheAdSettingsAllow() throws Exception {
        // After the first start, the Facebook SDK, Fresco and StartApp are set up. With no ad
        // settings stored, AdMob and Audience Network are left alone.
        assertTrue(logged("FacebookSdk", "setApplicationId " + app.getString(R.string.facebook_sdk__app_id)));
        assertTrue(logged("Fresco", "initialize"));
        assertTrue(logged("StartAppAds", "setup"));
        assertFalse(logged("MobileAds", "initialize"));
        assertFalse(logged("AudienceNetworkAds", "initialize"));

        // AdMob supported but without an app id: left uninitialized.
        AppSettings.Ads.setSettings(app, new JSONObject("{admob_supported: true, facebook_an_supported: true}"));
        ShadowLog.clear();
        ((App) app).onCreate();
        assertFalse(logged("MobileAds", "initialize"));
        assertTrue(logged("AudienceNetworkAds", "initialize"));

        // The stored settings are replaced as a whole. AdMob now gets its app id, and Audience
        // Network stays off because its flag is absent from the new object.
        AppSettings.Ads.setSettings(app, new JSONObject("{admob_supported: true, admob_app_id: 'ca-app-pub-1~2'}"));
        ShadowLog.clear();
        ((App) app).onCreate();
        assertTrue(logged("MobileAds", "initialize ca-app-pub-1~2"));
        assertFalse(logged("AudienceNetworkAds", "initialize"));
    }

    @Test
    public void runReturnsTheFailureAndGoLogsUnderTheAppsTag() {
        final IllegalStateException failure = new IllegalStateException("broken");
        // run returns what the block throws, and null when it throws nothing.
        assertEquals(failure, Run.run(() -> { throw failure; }));
        assertNull(Run.run(() -> { }));

        App.newGo("Sub").e(failure);
        // Go logs under the app's tag, prefixing the message with its name and an arrow.
        assertTrue(logged(BuildConfig.TAG, "Sub -> broken"));
    }

    @Test
    public void adSettingsUpdaterStoresWhatTheWebServiceGives() throws Exception {
        // A local HTTP server answers for the web service during this block.
        final HttpServer server = Tests.serveWebService(app);
        try {
            assertFalse(AdMob.isSupported(app));
            JobService.IntentBuilder.newAdSettingsUpdater(app).start();
            runService(JobService.class, shadowOf(app).getNextStartedService());
            // The job runs on JobService's worker thread, so the test waits for the sync time to
            // be set.
            await(() -> AppSettings.Ads.getLastServerSynced(app) > 0);
            assertTrue(Ads.isUserConsentFormEnabled(app) && AdMob.isSupported(app) && FacebookAn.isSupported(app));
            assertEquals("ca-app-pub-0000000000000000~0000000000", AdMob.getAppId(app));
            // The publisher id is cut from the app id, from "pub-" up to '~'.
            assertEquals("pub-0000000000000000", AdMob.getPublisherId(app));
        } finally {
            server.stop(0);
        }
        // The server is gone: the old settings stay.
        final long synced = AppSettings.Ads.getLastServerSynced(app);
        JobService.IntentBuilder.newAdSettingsUpdater(app).start();
        runService(JobService.class, shadowOf(app).getNextStartedService());
        // The refused connection is logged by JobService's catch.
        await(() -> logged(BuildConfig.TAG, "Connection refused"));
        // An unchanged sync time shows that nothing was stored.
        assertEquals(synced, AppSettings.Ads.getLastServerSynced(app));
        assertTrue(AdMob.isSupported(app));
    }

    @Test
    public void analyticsEventsCarryTheCountry() {
        Event.USER_OPENS_APP_AT_3RD_TIME.send(app, null, null);
        // This event's name gets the br prefix and carries a country_code parameter.
        assertTrue(logged("FirebaseAnalytics", "logEvent br_user_opens_app_at_3rd_time Bundle[{country_code=br}]"));

        // A name of 120 'x' characters.
        final String longName = new String(new char[120]).replace('\0', 'x');
        Event.USER_LISTENED_TO_RADIO_FOR_ONE_PLUS_MINUTES.send(app, "station_name", longName);
        assertTrue(logged("FirebaseAnalytics", "logEvent user_listened_to_radio_for_1plus_minutes"));
        assertTrue(logged("FirebaseAnalytics", "station_name=" + longName.substring(0, 100)));
        // The logged value keeps the first 100 characters and never a 101st.
        assertFalse(logged("FirebaseAnalytics", longName.substring(0, 101)));

        Event.USER_ADDS_FAVORITE_STATION.send(app, null, null);
        assertTrue(logged("FirebaseAnalytics", "logEvent br_user_adds_favorite_station"));
        ShadowLog.clear();
        Event.USER_ADDS_FAVORITE_STATION.send(app, null, null);
        // A second send right after the first logs no event at all.
        assertFalse(logged("FirebaseAnalytics", "logEvent"));
    }

    @Test
    public void lastPlayResumesTheHeldStream() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));

        RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(app).start();
        final RadioChannelPlayerService none = runService(RadioChannelPlayerService.class,
                shadowOf(app).getNextStartedService()).get();
        // With no stored URL, the service stops itself and creates no player.
        assertTrue(shadowOf(none).isStoppedBySelf());
        assertTrue(players.isEmpty());

        // Writes the key AppSettings reads, with commit so it is stored before the next start.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("last_played_channel_url", "http://127.0.0.1:8000/stream.mp3").commit();
        RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(app).start();
        runService(RadioChannelPlayerService.class, shadowOf(app).getNextStartedService());
        // Playback begins only after the asynchronous prepare, so the test waits for it.
        await(() -> players.size() == 1 && players.get(0).isPlaying());
        // The player's data source is the stored URL.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8000/stream.mp3"),
                shadowOf(players.get(0)).getDataSource());
    }
}
