/*
 * Robolectric tests of the alarm. They cover AlarmService's notification, looping sound and screen
 * start, and AlarmActivity's title, clock, icon and two-click commands. Shadow media players are
 * recorded in the order they are created, and every data source gets a 1000 ms duration. open runs
 * the service and builds the activity from the intent it started; assertTerminatedAndClosed checks
 * that the screen is finishing and that it started a terminator.
 */
package app;

import static app.Tests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activities.AlarmActivity;
import app.services.AlarmService;
import app.services.RadioChannelPlayerService;
import app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The player service intent each alarm carries; a double click on play must start exactly this
     * intent.
     */
    private final Intent player = new Intent(app, RadioChannelPlayerService.class);
    /**
     * A resource URI of a platform drawable, so the screen has a real icon to load.
     */
    private final Uri logo = Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/"
            + android.R.drawable.ic_lock_idle_alarm);
    private final List<MediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        // Records each created MediaPlayer, so sounds.get(0) is the first ring's sound and
        // sounds.get(1) the second's.
        ShadowMediaPlayer.setCreateListener((sound, shadow) -> sounds.add(sound));
        // Gives every data source media info with a 1000 ms duration and no delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
    }

    /** Rings the alarm as AlarmService does, and opens the screen that it starts. */
    private AlarmActivity open(Intent alarm) {
        runService(AlarmService.class, alarm);
        // setup takes the activity through create, start and resume, as if the system had launched
        // it.
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private Intent newAlarm(Uri logo) {
        return AlarmService.IntentBuilder.newAlarm(app).setId("alarm-1").setTitle("Wake up")
                .setIconUri(logo).setPlayerServiceIntent(player).build();
    }

    private String text(AlarmActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(AlarmActivity activity, int... ids) {
        for (final int id : ids) activity.findViewById(id).performClick();
    }

    private void assertTerminatedAndClosed(AlarmActivity activity) {
        assertTrue(activity.isFinishing());
        AlarmService.IntentBuilder.newAlarmTerminator(app).start();
        final List<Intent> started = shadowOf(app).getAllStartedServices();
        // The terminator started here is the last entry, so the entry before it must match it by
        // filterEquals. That means the screen had started a terminator itself.
        assertTrue(started.get(started.size() - 2).filterEquals(started.get(started.size() - 1)));
    }

    @Test
    public void ringUntilTerminated() {
        final Intent alarm = newAlarm(logo);
        final ServiceController<AlarmService> service = runService(AlarmService.class, alarm);
        final NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID_ALARM));
        // ring ran: the first player is playing.
        assertTrue(sounds.get(0).isPlaying());
        final Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // Bundles are compared through toString, which shows that every extra reached the screen.
        assertEquals(alarm.getExtras().toString(), screen.getExtras().toString());

        AlarmService.IntentBuilder.newAlarmTerminator(app).start();
        // Delivers the terminator as a second start, with start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // END is the shadow state after release, so onDestroy freed the sound.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());
        assertNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID_ALARM));
    }

    @Test
    public void screenShowsTheAlarmAndTheClock() throws Exception {
        // With the 24-hour clock, the time reads as two digits, a colon and two digits, and the
        // AM/PM label is gone.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        final AlarmActivity activity = open(newAlarm(logo));
        assertEquals("Wake up", text(activity, R.id.text__title));
        assertEquals("Remind in 10 minutes", text(activity, R.id.text__remind));
        assertNotNull(((ImageView) activity.findViewById(R.id.drawee__icon)).getDrawable());
        final TextView amPm = activity.findViewById(R.id.text__am_pm);
        // The clock text is polled until it matches instead of being checked once.
        await(() -> text(activity, R.id.text__time).matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, amPm.getVisibility());
        assertFalse(text(activity, R.id.text__date).isEmpty());

        // Switching to the 12-hour clock must show AM or PM on the open screen without reopening
        // it.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        await(() -> amPm.getVisibility() == View.VISIBLE && amPm.getText().toString().matches("AM|PM"));

        // An alarm without a logo leaves the icon empty.
        assertNull(((ImageView) open(newAlarm(null)).findViewById(R.id.drawee__icon)).getDrawable());
    }

    @Test
    public void playNeedsADoubleClick() throws Exception {
        final AlarmActivity activity = open(newAlarm(null));
        click(activity, R.id.cmd__play);
        Thread.sleep(300);
        // None of these counts as a double click: the two play clicks are 300 ms apart, and the
        // later play clicks have remind between them. So nothing closes and no service starts.
        click(activity, R.id.cmd__play, R.id.cmd__remind, R.id.cmd__play);
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

        // This click directly follows the play click before it, which makes a double click that
        // starts the player service.
        click(activity, R.id.cmd__play);
        assertTrue(player.filterEquals(shadowOf(app).getNextStartedService()));
        assertTerminatedAndClosed(activity);

        // A player intent that can't be started: a toast, and closed all the same.
        final AlarmActivity failing = open(AlarmService.IntentBuilder.newAlarm(app).setTitle("Wake up").build());
        click(failing, R.id.cmd__play, R.id.cmd__play);
        assertEquals(app.getString(R.string.msg__unknown_error_try_again), ShadowToast.getTextOfLatestToast());
        assertTerminatedAndClosed(failing);
    }

    @Test
    public void remindRingsTheSameAlarmInTenMinutes() {
        final AlarmActivity activity = open(newAlarm(logo));
        // A double click on remind closes the screen and schedules the reminder.
        click(activity, R.id.cmd__remind, R.id.cmd__remind);
        assertTerminatedAndClosed(activity);
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        final ShadowAlarmManager.ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        // The reminder is due ten minutes, 600000 ms, from now, within one second.
        assertEquals(System.currentTimeMillis() + 10 * 60000, reminder.getTriggerAtMs(), 1000);

        // Cleared so that the next started service is the one the reminder fires.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(reminder);
        final Intent again = shadowOf(app).getNextStartedService();
        // The reminder starts AlarmService with the same extras as the original alarm.
        assertEquals(newAlarm(logo).getExtras().toString(), again.getExtras().toString());
        open(again);
        // The second ring creates a new player, and it is playing.
        assertTrue(sounds.get(1).isPlaying());
    }

    @Test
    public void cancelAndBackTerminate() {
        final AlarmActivity activity = open(newAlarm(null));
        // A double click on cancel terminates and closes the screen.
        click(activity, R.id.cmd__cancel, R.id.cmd__cancel);
        assertTerminatedAndClosed(activity);

        final AlarmActivity back = open(newAlarm(null));
        // A single back press is enough.
        back.onBackPressed();
        assertTerminatedAndClosed(back);
    }
}
