// Stand-in for the Facebook SDK entry (shrunk name com.facebook.i, sdkInitialize): a sign-in service is not
// rebuilt; this one only records the application context.
package com.facebook;

import android.content.Context;

public final class i {
    static Context applicationContext;

    private i() {
    }

    public static void t(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
