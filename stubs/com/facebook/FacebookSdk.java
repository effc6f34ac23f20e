// Stand-in for the Facebook SDK, a sign-in and analytics service not rebuilt here: it logs what it
// is asked.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void setApplicationId(String applicationId) {
        Log.i("FacebookSdk", "setApplicationId " + applicationId);
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
