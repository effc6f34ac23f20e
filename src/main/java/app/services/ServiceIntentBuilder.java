/*
 * Base class of the services' intent builders. It holds an explicit intent with the given action
 * for one service class; subclasses add extras to it, and start sends it through the stored
 * context.
 */
package app.services;

import android.content.Context;
import android.content.Intent;

/** Builds the intent of an action of one of the app's services. */
abstract class ServiceIntentBuilder {

    final Context context;
    final Intent intent;

    ServiceIntentBuilder(Context context, Class<?> service, String action) {
        this.context = context;
        intent = new Intent(action, null, context, service);
    }

    public void start() {
        context.startService(intent);
    }
}
