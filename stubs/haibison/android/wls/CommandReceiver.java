// Replacement of the haibison.android.wls library, which no registry serves: schedules commands
// with AlarmManager within [at, at + timeTolerance].
package haibison.android.wls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class CommandReceiver {

    public static void scheduleForegroundService(Context context, Intent intent, String uuid, long at,
            long timeTolerance) {
        // The identifier makes each uuid its own PendingIntent, and so its own alarm.
        final Intent command = new Intent(intent).setIdentifier(uuid);
        scheduleCommand(context, PendingIntent.getForegroundService(context, 0, command,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT),
                null, at, timeTolerance);
    }

    public static void scheduleCommand(Context context, PendingIntent command, UUID uuid, long at,
            long timeTolerance) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setWindow(AlarmManager.RTC_WAKEUP, at, timeTolerance, command);
    }
}
