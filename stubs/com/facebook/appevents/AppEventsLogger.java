// Stand-in for the Facebook SDK's app events logger, com.facebook.appevents.AppEventsLogger: an analytics
// service is not rebuilt; this one logs the activation.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i("AppEvents", "activated " + application.getPackageName());
    }
}
