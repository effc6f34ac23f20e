package app.utils;

import android.util.Log;

import app.BuildConfig;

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
            Log.e(BuildConfig.TAG, e.getMessage(), e);
        }

        return e;
    }

    /**
     * Constructor
     */
    private Run() {
    }
}
