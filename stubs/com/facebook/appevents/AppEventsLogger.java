// Stand-in for Facebook App Events, an analytics service not rebuilt here: it logs the call.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp");
    }
}
