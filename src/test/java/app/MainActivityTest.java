/*
 * Robolectric tests that start MainActivity and check its effects through shadows and captured
 * logs: the services it starts, the alarms it schedules, the analytics events JobService logs, the
 * ad consent dialog, the toolbar sort menu of the channel list and back presses handled by nested
 * fragments. Analytics events are seen only as text under the FirebaseAnalytics log tag, found
 * with the Tests helpers logged and await. Tests share state through the application's shadow,
 * whose started-service list restart() consumes. They also share the app_settings preferences,
 * which they write before start() to set up each case.
 */
package app;

import static app.Tests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toolbar;

import app.activities.MainActivity;
import app.fragments.RadioChannelsFragment;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;

import com.sun.net.httpserver.HttpServer;

import haibison.android.fad7.Fad7;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric builds a fresh application for each test, so preferences, started services and
     * alarms begin empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, so it is returned ready for use.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the job intent in a JobService built directly rather than through the alarm. It then
     * polls for up to 5 s until a logged message contains "logEvent br_" plus the event, so for
     * user_kept_app_for_3plus_days it looks for "logEvent br_user_kept_app_for_3plus_days".
     */
    private void assertSends(Intent job, String event) throws Exception {
        runService(JobService.class, job);
        await(() -> logged("FirebaseAnalytics", "logEvent br_" + event));
    }

    /** Starts MainActivity again, and gives the first service that it starts. */
    private Intent restart() {
        // getNextStartedService takes intents from the front of the list, so clearing first makes
        // it return a service started by this start(), not one left from an earlier start.
        shadowOf(app).clearStartedServices();
        start();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startUpSchedulesAndSendsTheRetentionEvents() throws Exception {
        // Taken before start() so each alarm is due at now plus whole days; the 1000 ms tolerance
        // below covers the time start() takes before scheduling.
        final long now = System.currentTimeMillis();
        start();
        // Order matters: the player service must be started before JobService.
        final List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(RadioChannelPlayerService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(JobService.class.getName(), started.get(1).getComponent().getClassName());
        final List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (final ScheduledAlarm alarm : alarms) {
            // An alarm due before the 5-day midpoint counts as the 3-day one and the rest as the
            // 7-day one. An alarm at now + 3 days gives days 3, so it must log
            // user_kept_app_for_3plus_days.
            final int days = alarm.getTriggerAtMs() < now + 5 * DateUtils.DAY_IN_MILLIS ? 3 : 7;
            assertEquals(now + days * DateUtils.DAY_IN_MILLIS, alarm.getTriggerAtMs(), 1000);
            // The alarm's PendingIntent keeps the intent it wraps, and running it at once checks
            // the job without advancing the clock.
            assertSends(shadowOf(alarm.operation).getSavedIntent(), "user_kept_app_for_" + days + "plus_days");
        }

        // Installed (here) long ago, and the ad settings synced just now: no updater.
        AppSettings.Ads.setSettings(app, new JSONObject());
        // restart() hands the first service of this start to assertSends, which runs it as a
        // JobService intent; with the install time long past, the 7-day event is expected.
        assertSends(restart(), "user_kept_app_for_7plus_days");
        // getNextStartedService removed that intent from the list, so this means two services were
        // started in all.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());

        // An install time 4 days back lies between the 3- and 7-day marks, so the next restart
        // must log the 3-day event instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID)
                .firstInstallTime = now - 4 * DateUtils.DAY_IN_MILLIS;
        assertSends(restart(), "user_kept_app_for_3plus_days");
        // The start() at the top and the two restarts make this the third opening of the app.
        assertTrue(logged("FirebaseAnalytics", "logEvent br_user_opens_app_at_3rd_time"));
    }

    @Test
    public void consentFormAsksWhenUnknownAndTheChoiceIsStored() throws Exception {
        AppSettings.Ads.setSettings(app, new JSONObject("{user_consent_form_enabled: true}"));
        // Nothing is stored in the consent preferences yet, so the status is UNKNOWN and a dialog
        // must appear.
        start();
        final ShadowAlertDialog form = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog title embeds the privacy URL given to the form builder, which must point at
        // /privacy-policies.html.
        assertTrue(form.getTitle().toString().contains("/privacy-policies.html"));
        // Item 1 is the second option, non-personalized ads. The click stores that status in the
        // consent preferences and reports it to the listener.
        form.clickOnItem(1);
        // The app must copy the reported choice into app_settings as the enum's name.
        assertEquals("NON_PERSONALIZED", settings().getString("ads__admob_consent_status", null));

        // Known now: stored again without a form.
        settings().edit().clear().commit();
        // Forgets the first dialog, so a null below proves that no new one was shown.
        ShadowAlertDialog.reset();
        AppSettings.Ads.setSettings(app, new JSONObject("{user_consent_form_enabled: true}"));
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("NON_PERSONALIZED", settings().getString("ads__admob_consent_status", null));
    }

    /**
     * This is the same preferences file that Tests.serveWebService writes the web service URL
     * into.
     */
    private android.content.SharedPreferences settings() {
        return app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void channelListIsSortedAsTheMenuSays() throws Exception {
        // Serves stubs/web-service on a free local port and stores its URL in app_settings before
        // the activity starts, so the channel list loads from it.
        final HttpServer server = Tests.serveWebService(app);
        try {
            final MainActivity activity = start();
            // The fragment's root view is the ListView itself.
            final ListView list = (ListView) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment__channels).getView();
            // Polls with the main looper run each round until all four channels are listed.
            await(() -> list.getCount() == 4);
            // Sorted by name at first: these are the first and last of the four.
            assertEquals("Cidade Verde FM", list.getItemAtPosition(0));
            assertEquals("Rádio Sol FM", list.getItemAtPosition(3));

            // Walks up from the list to the vertical LinearLayout that ActivityWithFragments
            // builds, whose child 0 is the Toolbar when the activity asks for one.
            final Menu menu = ((Toolbar) ((ViewGroup) list.getParent().getParent()).getChildAt(0)).getMenu();
            assertTrue(menu.findItem(R.id.action__sort_by__name).isChecked());
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(menu.performIdentifierAction(R.id.action__sort_by__most_listened, 0));
            assertEquals(1, AppSettings.getRadioChannelsSortBy(activity));
            // Runs pending main-looper work before the checked state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menu.findItem(R.id.action__sort_by__most_listened).isChecked());
            // The list is re-sorted asynchronously, so the new first item is awaited.
            await(() -> "Rádio Araucária AM".equals(list.getItemAtPosition(0)));
            assertEquals("Mar Azul FM", list.getItemAtPosition(3));
        } finally {
            // Stopping in finally releases the port even when an assertion fails; 0 means no delay
            // for open exchanges.
            server.stop(0);
        }
    }

    /**
     * A child fragment that claims every back press; it is public and static so the fragment
     * manager can create it again from its class.
     */
    public static final class BackPressHandler extends Fad7 {
        @Override
        public boolean onBackPressed() {
            return true;
        }
    }

    @Test
    public void backPressReachesNestedFragments() {
        final MainActivity activity = start();
        final RadioChannelsFragment channels = (RadioChannelsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment__channels);
        final BackPressHandler handler = new BackPressHandler();
        // Nested under the channels fragment; commitNow attaches it before the back press below.
        channels.getChildFragmentManager().beginTransaction().add(handler, "handler").commitNow();
        activity.onBackPressed();
        // The nested handler consumed the press, so the activity stays.
        assertFalse(activity.isFinishing());

        channels.getChildFragmentManager().beginTransaction().remove(handler).commitNow();
        activity.onBackPressed();
        // With no handler left, the press falls through and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
