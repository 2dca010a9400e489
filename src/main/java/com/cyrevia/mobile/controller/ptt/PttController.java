/*
 * Keeps one PttController per process, built lazily under double-checked locking on the class and
 * held with the application context so no activity outlives its screen.
 */
package com.cyrevia.mobile.controller.ptt;

import android.content.Context;

/** Controller of push-to-talk messages. One instance per process, made on first use from the application context. */
public class PttController {
    /**
     * Volatile, so a thread that reads it outside the lock never sees a half-built controller.
     */
    private static volatile PttController instance;

    public final Context context;

    PttController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PttController getInstance(Context context) {
        // The check runs again inside the lock, and an application context that is not the same
        // object as the held one causes a new controller to replace it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (PttController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new PttController(context);
                }
            }
        }
        return instance;
    }
}
