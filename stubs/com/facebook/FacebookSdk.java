// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: a sign-in service is not
// rebuilt; this one only records the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
