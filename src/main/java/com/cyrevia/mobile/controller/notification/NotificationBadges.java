/*
 * Provides one NotificationBadges per process, bound to the application context.
 */
package com.cyrevia.mobile.controller.notification;

import android.content.Context;

/** The launcher badge counts. One instance per process, made on first use from the application context. */
public class NotificationBadges {
    private static volatile NotificationBadges instance;

    public final Context context;

    NotificationBadges(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationBadges getInstance(Context context) {
        // The stored instance is kept only while its context is the caller's application context.
        // The check runs again inside the class lock, so two threads that both saw a mismatch
        // still build just one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (NotificationBadges.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new NotificationBadges(context);
                }
            }
        }
        return instance;
    }
}
