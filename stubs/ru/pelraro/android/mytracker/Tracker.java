// Stand-in for the analytics tracker SDK the app ships under ru.pelraro.android.mytracker:
// an analytics service is not rebuilt; this one keeps its settings and sends nothing.
package ru.pelraro.android.mytracker;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    private static Tracker tracker;

    public final Params params = new Params();
    public final String appToken;

    private Tracker(String appToken) {
        this.appToken = appToken;
    }

    /** Creates the tracker for the app token. */
    public static void init(String appToken, Context context) {
        tracker = new Tracker(appToken);
    }

    public static Tracker getInstance() {
        return tracker;
    }

    /** Starts the tracker. */
    public static void start() {
        Log.i("Tracker", "started, switches " + tracker.params.abgOn + "/" + tracker.params.abiOn);
    }

    /** The tracker's two switches. */
    public static final class Params {
        boolean abgOn;
        boolean abiOn;

        public void abg() {
            abgOn = true;
        }

        public void abi() {
            abiOn = true;
        }
    }
}
