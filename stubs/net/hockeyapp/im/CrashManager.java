// Stand-in for the crash reporter the app ships under net.hockeyapp.im: a crash-reporting
// service is not rebuilt; this one writes what it is given to the log.
package net.hockeyapp.im;

import android.content.Context;
import android.util.Log;

public final class CrashManager {
    private static final String TAG = "CrashReporter";

    private CrashManager() {
    }

    /** Starts the reporter. */
    public static void register(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    /** Reports a handled exception with attached text. */
    public static void reportException(Throwable error, boolean handled, String data) {
        Log.w(TAG, (handled ? "handled: " : "unhandled: ") + data, error);
    }
}
