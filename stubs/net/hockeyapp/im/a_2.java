// Stand-in for the crash reporter the app ships under net.hockeyapp.im (shrunk name a_2): a crash-reporting
// service is not rebuilt; this one writes what it is given to the log.
package net.hockeyapp.im;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private static final String TAG = "CrashReporter";

    private a_2() {
    }

    /** Starts the reporter. */
    public static void iL(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    /** Reports a handled exception with attached text. */
    public static void a(Throwable error, boolean handled, String data) {
        Log.w(TAG, (handled ? "handled: " : "unhandled: ") + data, error);
    }
}
