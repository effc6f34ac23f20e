/*
 * Shows a full-screen alarm over the lock screen with a logo, the alarm message and a live clock.
 * Each of the three buttons needs two clicks on the same button within 250 ms. Play starts the
 * player service intent from the extras, remind schedules the same alarm ten minutes ahead, and
 * cancel does neither. Every confirmed action and the back key then start AlarmService's
 * terminator. The private Clock task ticks on a Timer thread every 300 ms and posts its text
 * updates to a Handler made on the main thread, and onDestroy cancels both.
 */
package app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.BuildConfig;
import app.R;
import app.services.AlarmService;

import com.facebook.drawee.view.SimpleDraweeView;

import haibison.android.fad7.utils.Views;
import haibison.android.underdogs.Param;
import haibison.android.wls.CommandReceiver;
import haibison.android.wls.ToastsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public final class AlarmActivity extends BaseActivity {

    /**
     * Prefix that namespaces every extra key declared below.
     */
    private static final String ID = "e19577fb-92790b12-ebfe2acd-09b793bb.AlarmActivity";
    @Param(type = Param.Type.INPUT, required = true, dataTypes = CharSequence.class)
    public static final String EXTRA_ALARM_MESSAGE          = ID + ".ALARM_MESSAGE";
    @Param(type = Param.Type.INPUT, required = true, dataTypes = String.class)
    public static final String EXTRA_ID                     = ID + ".ID";
    @Param(type = Param.Type.INPUT, dataTypes = Uri.class)
    public static final String EXTRA_LOGO_URI               = ID + ".LOGO_URI";
    @Param(type = Param.Type.INPUT, required = true, dataTypes = Intent.class)
    public static final String EXTRA_PLAYER_SERVICE_INTENT  = ID + ".PLAYER_SERVICE_INTENT";
    /** Remind you in ten minutes. */
    private static final long REMINDER_PERIOD = 10 * DateUtils.MINUTE_IN_MILLIS;
    /** This value allows you to perform double-click at most 250ms of interval. */
    private static final long DOUBLE_CLICK_MAX_PERIOD = 250;

    private SimpleDraweeView draweeIcon;
    private TextView textTime;
    private TextView textAmPm;
    private TextView textDate;
    private TextView textTitle;

    private Clock clock;
    private Timer clockTimer;

    /**
     * A value of -1 means no button has been clicked yet; the listener compares against both
     * fields to detect a double click.
     */
    private int lastClickedCmdId = -1;
    private long lastClicked = -1;
    /**
     * Example: play clicked at t=0 stores its id and time, and play again at t=200 is within 250
     * ms and acts. A second click at t=400 only replaces the stored time, so a third click by
     * t=650 acts. Clicking another button in between restarts the count on that button. Math.abs
     * keeps a backward clock change from reading as a huge gap.
     */
    private final View.OnClickListener buttonsOnClickListener = v -> {
        final int cmdId = v.getId();
        final long now = System.currentTimeMillis();
        if (lastClickedCmdId == cmdId) {
            if (lastClicked > 0 && Math.abs(now - lastClicked) <= DOUBLE_CLICK_MAX_PERIOD) {
                switch (cmdId) {
                    case R.id.cmd__play:
                        final Intent playerServiceIntent = getIntent()
                                .getParcelableExtra(EXTRA_PLAYER_SERVICE_INTENT);
                        // A failure to start the player service is logged and shown as a generic
                        // retry toast; the alarm is still terminated below.
                        try {
                            startService(playerServiceIntent);
                        } catch (Throwable t) {
                            Log.e(BuildConfig.TAG, t.getMessage(), t);
                            ToastsService.startToShowShortToast(this,
                                    R.string.msg__unknown_error_try_again);
                        }
                        break;// case R.id.cmd__play

                    case R.id.cmd__remind:
                        // Rebuilds the alarm from this activity's own extras with the same id, so
                        // the reminder carries the same message, logo and player intent.
                        final String id = getIntent().getStringExtra(EXTRA_ID);
                        final Intent alarmServiceIntent = AlarmService.IntentBuilder
                                .newAlarm(this)
                                .setId(id)
                                .setTitle(getIntent().getCharSequenceExtra(EXTRA_ALARM_MESSAGE))
                                .setIconUri(getIntent().getParcelableExtra(EXTRA_LOGO_URI))
                                .setPlayerServiceIntent(getIntent()
                                        .getParcelableExtra(EXTRA_PLAYER_SERVICE_INTENT))
                                .build();
                        // REMINDER_PERIOD is 10 minutes, so the reminder is set for now plus
                        // 600,000 ms.
                        final long at = System.currentTimeMillis() + REMINDER_PERIOD;
                        // Each reminder is scheduled with a fresh random UUID.
                        CommandReceiver.scheduleForegroundService(this,
                                alarmServiceIntent/* intent */,
                                UUID.randomUUID().toString()/* uuid */,
                                at/* at */,
                                5000);
                        Log.d(BuildConfig.TAG, ID + " -> reminding at: " + new Date(at));
                        break;
                }// switch

                // Cancel has no case above and reaches only this step; every confirmed double
                // click terminates the alarm and closes the screen.
                AlarmService.IntentBuilder.newAlarmTerminator(this).start();
                finish();

            } else lastClicked = now;// Waiting for the second click within maximum period.

        } else {
            lastClicked = now;// Click the first time. Waiting for the second click.
            lastClickedCmdId = cmdId;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are added before super.onCreate so that the activity shows over the lock
        // screen, turns the screen on and keeps it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The no-toolbar choice and the alarm layout are assigned before super.onCreate, which
        // builds the screen from them. BaseActivity applies its toolbar default only when the
        // intent lacks the toolbar extra.
        assignIntentBuilder().setUseToolbarAsActionBar(false).setLayoutId(R.layout.activity__alarm);
        super.onCreate(savedInstanceState);

        draweeIcon = Views.findById(this, R.id.drawee__icon);
        textTime = Views.findById(this, R.id.text__time);
        textAmPm = Views.findById(this, R.id.text__am_pm);
        textDate = Views.findById(this, R.id.text__date);
        textTitle = Views.findById(this, R.id.text__title);

        final Uri iconUri = getIntent().getParcelableExtra(EXTRA_LOGO_URI);
        // Without a logo URI the drawee keeps its layout default.
        if (iconUri != null) draweeIcon.setImageURI(iconUri);

        textTitle.setText(getIntent().getCharSequenceExtra(EXTRA_ALARM_MESSAGE));

        final TextView textRemind = Views.findById(this, R.id.text__remind);
        // The first 10 picks the plural form and the second fills the text; both mirror
        // REMINDER_PERIOD and must change with it.
        textRemind.setText(getResources().getQuantityString(R.plurals.ptext__remind_in_x_minutes
                , 10, 10L/* quantity */));

        for (final int id : new int[] {R.id.cmd__play, R.id.cmd__remind, R.id.cmd__cancel})
            Views.findById(this, id).setOnClickListener(buttonsOnClickListener);

        clock = new Clock(this, new Handler(), textTime, textAmPm, textDate);
        clockTimer = new Timer();
        // The first tick runs at once and then every 300 ms, so a new minute shows within about a
        // third of a second.
        clockTimer.schedule(clock, 0l/* delay */, 300l/* period */);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so the screen goes back to full-screen with hidden bars
        // after another window takes focus.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(0
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // Back also terminates the alarm before the default handling closes the activity.
        AlarmService.IntentBuilder.newAlarmTerminator(this).start();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both are cancelled so the timer schedules no further ticks against this activity's
        // views.
        clockTimer.cancel();
        clock.cancel();
        super.onDestroy();
    }

    /**
     * Timer task that refreshes the time, am/pm marker and date views. It holds the views directly
     * and keeps the application context for the 24-hour setting.
     */
    private static final class Clock extends TimerTask {

        private final Context context;
        private final Handler uiHandler;
        private final TextView textTime;
        private final TextView textAmPm;
        private final TextView textDate;

        public Clock(Context context,
                Handler uiHandler,
                TextView textTime,
                TextView textAmPm,
                TextView textDate) {
            this.context = context.getApplicationContext();
            this.uiHandler = uiHandler;
            this.textTime = textTime;
            this.textAmPm = textAmPm;
            this.textDate = textDate;
        }

        @Override
        public void run() {
            // run executes on the Timer's background thread, so all view work is posted to the
            // main-thread Handler.
            uiHandler.post(() -> {
                try {
                    final Date now = new Date();
                    final boolean is24hFormat = DateFormat.is24HourFormat(context);

                    // In 12-hour mode 14:05 shows as 02:05 with the locale's pm marker beside it;
                    // in 24-hour mode it shows 14:05 and the marker view is hidden.
                    if (is24hFormat)
                        textTime.setText(new SimpleDateFormat("HH:mm").format(now));
                    else textTime.setText(new SimpleDateFormat("hh:mm").format(now));

                    if (is24hFormat) textAmPm.setVisibility(View.GONE);
                    else {
                        textAmPm.setText(new SimpleDateFormat("a").format(now));
                        textAmPm.setVisibility(View.VISIBLE);
                    }

                    // The date uses the default locale's default date style.
                    textDate.setText(java.text.DateFormat.getDateInstance().format(now));

                } catch (Throwable t) {
                    // Errors are logged instead of thrown, since the runnable runs on the main
                    // thread.
                    Log.e(BuildConfig.TAG, t.getMessage(), t);
                }
            });
        }
    }//Clock
}
