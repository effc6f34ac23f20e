// Stand-in for Fresco, whose decoders are Android native code: it logs the call.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

public final class Fresco {

    public static void initialize(Context context) {
        Log.i("Fresco", "initialize");
    }
}
