package app;

import static app.Tests.logged;
import static org.junit.Assert.*;

import app.utils.AppSettings;
import app.utils.Run;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startInitializesWhatTheFlagAndTheAdSettingsAllow() throws Exception {
        final App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(logged("FacebookSdk", "setApplicationId " + app.getString(R.string.facebook_sdk__app_id)));
        assertTrue(logged("Fresco", "initialize"));
        assertTrue(logged("StartAppAds", "setup"));
        assertFalse(logged("MobileAds", "initialize"));
        assertFalse(logged("AudienceNetworkAds", "initialize"));

        // AdMob supported but without an app id: left uninitialized.
        AppSettings.Ads.setSettings(app, new JSONObject("{admob_supported: true, facebook_an_supported: true}"));
        ShadowLog.clear();
        app.onCreate();
        assertFalse(logged("MobileAds", "initialize"));
        assertTrue(logged("AudienceNetworkAds", "initialize"));

        AppSettings.Ads.setSettings(app, new JSONObject("{admob_supported: true, admob_app_id: 'ca-app-pub-1~2'}"));
        ShadowLog.clear();
        app.onCreate();
        assertTrue(logged("MobileAds", "initialize ca-app-pub-1~2"));
        assertFalse(logged("AudienceNetworkAds", "initialize"));
    }

    @Test
    public void runReturnsTheFailureAndGoLogsUnderTheAppsTag() {
        final IllegalStateException failure = new IllegalStateException("broken");
        assertEquals(failure, Run.run(() -> { throw failure; }));
        assertNull(Run.run(() -> { }));

        App.newGo("Sub").e(failure);
        assertTrue(logged(BuildConfig.TAG, "Sub -> broken"));
    }
}
