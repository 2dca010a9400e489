// Stand-in for the analytics tracker SDK the app ships under ru.pelraro.android.mytracker (shrunk name c_2):
// an analytics service is not rebuilt; this one keeps its settings and sends nothing.
package ru.pelraro.android.mytracker;

import android.content.Context;
import android.util.Log;

public final class c_2 {
    private static c_2 tracker;

    public final Params doz = new Params();
    public final String appToken;

    private c_2(String appToken) {
        this.appToken = appToken;
    }

    /** Creates the tracker for the app token. */
    public static void a(String appToken, Context context) {
        tracker = new c_2(appToken);
    }

    public static c_2 abb() {
        return tracker;
    }

    /** Starts the tracker. */
    public static void abc() {
        Log.i("Tracker", "started, switches " + tracker.doz.abgOn + "/" + tracker.doz.abiOn);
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
