/*
 * Sets up the application process. attachBaseContext installs MultiDex first. onCreate then copies
 * the build's DEBUG flag into several library classes and initializes the Facebook SDK, Fresco,
 * AdMob, Audience Network and StartApp in that order, with the first three ad networks each gated
 * by a resource flag or support check. newGo returns a Go built from the build TAG and the
 * caller's sub-tag.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import app.ads.FacebookAn;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;

import dik.arch.Da;

import dlessa.android.ad_mob.AdMob;
import dlessa.android.facebook_ads.Fa;
import dlessa.android.start_app_ads.Saa;
import dlessa.android.start_app_ads.StartAppAds;

import haibison.android.fad7.F7;
import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

public final class App extends Application
{

    @NonNull
    public static Go newGo(@Nullable String subTAG)
    {
        return new Go(BuildConfig.TAG, subTAG);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The flags are copied before any setup below runs, so every library named here sees the
        // build's value from the start.
        Da.DEBUG = BuildConfig.DEBUG;
        AdMob.DEBUG = BuildConfig.DEBUG;
        Fa.DEBUG = BuildConfig.DEBUG;
        Saa.DEBUG = BuildConfig.DEBUG;
        F7.DEBUG = BuildConfig.DEBUG;

        // Needs both the facebook_sdk__enabled resource and API level 15 or higher; otherwise no
        // app id is set and no app activation is logged.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            FacebookSdk.setApplicationId(getString(R.string.facebook_sdk__app_id));
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        }

        Fresco.initialize(getApplicationContext());

        if (app.ads.AdMob.isSupported(this))
        {
            final String appId = app.ads.AdMob.getAppId(this);
            // A null app id skips MobileAds initialization even when support is reported.
            if (appId != null) MobileAds.initialize(getApplicationContext(), appId);
        }

        if (FacebookAn.isSupported(this))
        {
            AudienceNetworkAds.initialize(getApplicationContext());
        }

        StartAppAds.setup(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files are loadable
        // by the time onCreate initializes the libraries.
        MultiDex.install(this);
    }
}
