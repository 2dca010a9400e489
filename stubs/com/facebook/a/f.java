// Stand-in for the Facebook SDK's app events logger (shrunk name com.facebook.a.f, activateApp): an analytics
// service is not rebuilt; this one logs the activation.
package com.facebook.a;

import android.app.Application;
import android.util.Log;

public final class f {
    private f() {
    }

    public static void a(Application application) {
        Log.i("AppEvents", "activated " + application.getPackageName());
    }
}
