package app.utils;

import android.util.Log;

public final class Run {

    /**
     * Run the runnable logic, returning an exception if it fails. Logs to `logcat`
     * if any exceptions occur.
     *
     * @param runnable main logic
     * @return exception if run method fails, otherwise null
     */
    public static Throwable run(Runnable runnable) {

        // Any Throwable, including Errors, is caught and returned instead of rethrown; a null
        // result means the runnable finished normally.
        Throwable e = null;
        try {
            runnable.run();
        } catch (Throwable error) {
            e = error;
            Log.e("RUY_5D931F59_169", e.getMessage(), e);
        }

        return e;
    }

    /**
     * Constructor
     */
    private Run() {
    }
}
