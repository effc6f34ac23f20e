/*
 * Base activity shared by the app's screens. onCreate makes the toolbar the action bar unless the
 * intent already chose, and it locks portrait on screens not marked large. When the concrete class
 * is exactly MainActivity, it also counts app starts, schedules or sends retention analytics
 * events, resumes the last playback and refreshes ad settings. On a fresh creation it then checks
 * AdMob ad consent and shows Google's consent form when the status is unknown. It also keeps the
 * sort-by menu items in step with the stored sort setting and passes back presses through the
 * whole fragment tree before the default handling.
 */
package app.activities;

import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.App;
import app.BuildConfig;
import app.R;
import app.ads.Ads;
import app.fragments.RadioChannelsFragment;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.services.RadioWebService;
import app.utils.AppSettings;
import app.utils.FirebaseAnalytics;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import haibison.android.ads.AdMob;
import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;
import haibison.android.go.Go;
import haibison.android.underdogs.CallSuper;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;
import haibison.android.wls.CommandReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class BaseActivity extends ActivityWithFragments {

    private static final String ID = "ed429a9d-2e0db6e8-47303bba-30ace740.BaseActivity";

    private final Go go = App.newGo("BaseActivity");

    /**
     * Runs only when the consent form is enabled and the concrete class is exactly MainActivity;
     * the == comparison excludes any subclass of MainActivity.
     */
    private final void checkToUpdateAdConsentStatuses() {
        if (!Ads.isUserConsentFormEnabled(this)) return;

        if (getClass() != MainActivity.class) return;

        updateAdConsentStatusesForAdMob();
    }// checkToUpdateAdConsentStatuses()

    /**
     * Registers the test devices first, then asks for the status of the single publisher id.
     * PERSONALIZED and NON_PERSONALIZED are stored, UNKNOWN opens the consent form, and a failed
     * request is only logged, with nothing stored.
     */
    private final void updateAdConsentStatusesForAdMob() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        for (final String testDeviceId : AdMob.TEST_DEVICE_IDS)
            consentInformation.addTestDevice(testDeviceId);
        final String[] publisherIds = {app.ads.AdMob.getPublisherId(this)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus newStatus) {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentInfoUpdated() -> "
                        + newStatus);
                switch (newStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, newStatus);
                        break;
                    case UNKNOWN:
                        collectUserAdConsentForAdMob();
                        break;
                }// switch
            }// onConsentInfoUpdated()

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass()
                        + "#onFailedToUpdateConsentInfo() -> " + errorDescription);
            }
        });// requestConsentInfoUpdate()
    }// updateAdConsentStatusesForAdMob()

    /**
     * Entry point for subclasses. It honors the same enable flag but skips the MainActivity-only
     * and fresh-creation checks and goes straight to the form.
     */
    protected final void collectUserAdConsent() {
        if (!Ads.isUserConsentFormEnabled(this)) return;
        collectUserAdConsentForAdMob();
    }

    private final void collectUserAdConsentForAdMob() {
        // The privacy-policy address from the server factory is rebuilt as a java.net.URL through
        // its string form. If it is malformed, the error is logged and no form is shown.
        final URL privacyUrl;
        try {
            privacyUrl = new URL(RadioWebService.ServerFactory.getServer(this)
                    .getUrlOfPrivacyPolicies(this).toString());
        } catch (MalformedURLException e) {
            Log.e(BuildConfig.TAG, e.getMessage(), e);
            return;
        }

        // The holder lets the listener reach the form created in the same expression. It is filled
        // before load() is called, so the loaded callback always finds the form.
        final AtomicReference<ConsentForm> form = new AtomicReference<>();
        form.set(new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormLoaded()");
                // Showing is skipped while the activity is finishing, so the form never opens on a
                // closing screen.
                if (!isFinishing()) form.get().show();
            }

            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Whatever status the form closes with is stored as given.
                AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Log.e(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormError() -> "
                        + errorDescription);
            }// onConsentFormError()
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build());
        // Loading is asynchronous; the form is shown only from onConsentFormLoaded.
        form.get().load();
    }// collectUserAdConsentForAdMob()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only when the caller set nothing is the toolbar made the action bar; AlarmActivity sets
        // false first to opt out.
        if (!getIntent().hasExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR))
            assignIntentBuilder().setUseToolbarAsActionBar();
        super.onCreate(savedInstanceState);
        // When the large_screen resource is false, the orientation is locked to portrait; large
        // screens may rotate.
        if (!getResources().getBoolean(R.bool.large_screen))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getClass() == MainActivity.class) {
            // Returns the count after incrementing it, so the first launch yields 1.
            final int appStartCount = AppSettings.incrementAppStartCount(this);
            switch (appStartCount) {
                // On the first launch at time T, sender jobs are scheduled for T plus 3 days and T
                // plus 7 days, each with a random UUID and a 30,000 ms time tolerance.
                case 1:
                    CommandReceiver.scheduleCommand(BaseActivity.this/* context
                            */, JobService.IntentBuilder.newAnalyticsEventSender(this
                            , FirebaseAnalytics.Event.USER_KEPT_APP_FOR_3PLUS_DAYS)
                            .buildPendingIntent(0/* requestCode */,
                                    PendingIntent.FLAG_CANCEL_CURRENT),
                            UUID.randomUUID()/* uuid */
                            // 3 days
                            , System.currentTimeMillis() + 3 * DateUtils.DAY_IN_MILLIS/* at
                            */, 30000l/* timeTolerance */);
                    CommandReceiver.scheduleCommand(BaseActivity.this/* context
                            */, JobService.IntentBuilder.newAnalyticsEventSender(this
                            , FirebaseAnalytics.Event.USER_KEPT_APP_FOR_7PLUS_DAYS)
                            .buildPendingIntent(0/* requestCode */,
                                    PendingIntent.FLAG_CANCEL_CURRENT),
                            UUID.randomUUID()/* uuid */
                            // 7 days
                            , System.currentTimeMillis() + 7 * DateUtils.DAY_IN_MILLIS/* at
                            */, 30000l/* timeTolerance */);
                    break;// case 1

                case 3:
                    // Sent immediately, only when the start count is exactly 3.
                    FirebaseAnalytics.Event.USER_OPENS_APP_AT_3RD_TIME.send(this/* context */
                            , null/* id */, null/* name */);
                    break;// case 3
            }// switch

            // On each later start the install age is checked. Past 7 days the 7-plus event is
            // sent, and past 3 days only the 3-plus event. Example: installed 4 days ago sends
            // only the 3-plus event, and this repeats on every start that matches.
            if (appStartCount > 1) {
                try {
                    // Reads the first install time of this application id; any failure is passed
                    // to go.e and the age check is skipped.
                    final PackageInfo packageInfo = getPackageManager().getPackageInfo(
                            BuildConfig.APPLICATION_ID, 0/* flags */);
                    if (System.currentTimeMillis() - packageInfo.firstInstallTime
                            > DateUtils.WEEK_IN_MILLIS) {
                        JobService.IntentBuilder.newAnalyticsEventSender(this
                                , FirebaseAnalytics.Event.USER_KEPT_APP_FOR_7PLUS_DAYS).start();

                    } else if (System.currentTimeMillis() - packageInfo.firstInstallTime
                            > 3 * DateUtils.DAY_IN_MILLIS) {
                        JobService.IntentBuilder.newAnalyticsEventSender(this
                                , FirebaseAnalytics.Event.USER_KEPT_APP_FOR_3PLUS_DAYS).start();
                    }
                } catch (Throwable t) {
                    go.e(t);
                }
            }// if

            // Asks the player service to resume the last play on every MainActivity creation.
            RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(this).start();

            // Every 30 minutes, update Ad Settings from Server.
            if (System.currentTimeMillis() - AppSettings.Ads.getLastServerSynced(this)
                    >= 30 * DateUtils.MINUTE_IN_MILLIS)
                JobService.IntentBuilder.newAdSettingsUpdater(this).start();

        }// if MainActivity

        // Only on a fresh creation, not on recreation after rotation, so the consent check runs
        // once per launch of the screen.
        if (savedInstanceState == null) checkToUpdateAdConsentStatuses();
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance, and the default back handling runs only if none of them
        // handled it.
        if (!checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager()))
            super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before each menu display, the item matching the stored sort setting is checked.
        updateSortByMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @CallSuper
    protected void setupCommonOptionMenu(@NonNull Menu menu) {
        updateSortByMenuItems(menu);
    }

    private void updateSortByMenuItems(Menu menu) {
        // 0 means sort by name and 1 means most listened; any other value leaves no item checked.
        final int sortBy = AppSettings.getRadioChannelsSortBy(this);
        MenuItem sortByMenuItem = null;
        switch (sortBy) {
            case 0:
                sortByMenuItem = menu.findItem(R.id.action__sort_by__name);
                break;

            case 1:
                sortByMenuItem = menu.findItem(R.id.action__sort_by__most_listened);
                break;
        }// switch

        if (sortByMenuItem != null) sortByMenuItem.setChecked(true);
    }// updateSortByMenuItems()

    /**
     * Handle common menu items click.
     *
     * @param id menu item ID.
     * @return {@code true} if {@code id} was handled here.
     */
    @CallSuper
    protected boolean handleCommonMenuItemClicks(int id) {
        // Either sort item stores its value, invalidates the menu so onPrepareOptionsMenu
        // re-checks the right item, and reloads the channel list. Any other id returns false so
        // the subclass can handle it.
        switch (id) {
            case R.id.action__sort_by__name:
                AppSettings.setRadioChannelsSortBy(this, 0);
                supportInvalidateOptionsMenu();
                RadioChannelsFragment.reloadData(this);
                return true;// case R.id.action__sort_by__name

            case R.id.action__sort_by__most_listened:
                AppSettings.setRadioChannelsSortBy(this, 1);
                supportInvalidateOptionsMenu();
                RadioChannelsFragment.reloadData(this);
                return true;// case R.id.action__sort_by__most_listened
        }// switch
        return false;
    }

    /**
     * Walks the fragment tree depth-first. Every Fad7 fragment receives onBackPressed even after
     * an earlier one returns true, and the result is true if any fragment in the tree handled it.
     * A null manager or fragment list gives false.
     */
    protected boolean checkIfSubFragmentsHandledBackPressEvent(@Nullable FragmentManager fm) {
        boolean result = false;
        List<Fragment> fragments = null;
        if (fm != null) fragments = fm.getFragments();
        if (fragments != null)
            for (final Fragment f : fragments) {
                if (f instanceof Fad7) {
                    if (((Fad7) f).onBackPressed()) result = true;
                }// if
                FragmentManager childFragmentManager;
                try {
                    // If the child manager cannot be obtained, the error is passed to go.e and
                    // that fragment's subtree is skipped.
                    childFragmentManager = f.getChildFragmentManager();
                } catch (Throwable t) {
                    go.e(t);
                    continue;
                }

                final boolean handledBySubFragments =
                        checkIfSubFragmentsHandledBackPressEvent(childFragmentManager);
                // The recursion always runs first, so child fragments are notified even when this
                // level already handled the press.
                if (!result) result = handledBySubFragments;
            }// for
        return result;
    }// checkIfSubFragmentsHandledBackPressEvent()
}
