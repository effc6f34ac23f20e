// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: it logs the call.
package dlessa.android.start_app_ads;

import android.content.Context;
import android.util.Log;

public final class StartAppAds {

    public static void setup(Context context) {
        Log.i("StartAppAds", "setup");
    }
}
