/*
 * Holds the loaders' application context in one instance per process. getInstance builds it on the
 * first call and again whenever a caller's application context is not the one stored, and it
 * checks twice so that racing threads build only one.
 */
package com.cyrevia.mobile.controller.loader;

import android.content.Context;

/** The app's data loaders, started once at start-up. */
public class Loaders {
    private static volatile Loaders instance;

    public final Context context;

    Loaders(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Loaders getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (Loaders.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new Loaders(context);
                }
            }
        }
        return instance;
    }

    public void start() {
    }
}
