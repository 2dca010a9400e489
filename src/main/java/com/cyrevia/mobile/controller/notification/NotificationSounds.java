/*
 * Keeps one NotificationSounds per process and stores the application context instead of the
 * caller's context.
 */
package com.cyrevia.mobile.controller.notification;

import android.content.Context;

/** The notification sounds. One instance per process, made on first use from the application context. */
public class NotificationSounds {
    private static volatile NotificationSounds instance;

    public final Context context;

    NotificationSounds(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationSounds getInstance(Context context) {
        // A different application context, or no instance at all, leads to a new object. The
        // unlocked check is the fast path, and the locked repeat stops a second build.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (NotificationSounds.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new NotificationSounds(context);
                }
            }
        }
        return instance;
    }
}
