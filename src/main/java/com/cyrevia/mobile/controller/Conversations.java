/*
 * Holds the conversations object for the process. getInstance builds a new one whenever the
 * caller's application context is not the one the held instance was built with, so callers on the
 * same application share one instance.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/** The conversations of the profiles. One instance per process, made on first use from the application context. */
public class Conversations {
    private static volatile Conversations instance;

    public final Context context;

    Conversations(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Conversations getInstance(Context context) {
        // The check is made once without the lock and again inside it, so racing threads build
        // only one instance; volatile lets them all see it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (Conversations.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new Conversations(context);
                }
            }
        }
        return instance;
    }
}
