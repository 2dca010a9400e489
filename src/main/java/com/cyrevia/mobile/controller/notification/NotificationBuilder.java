/*
 * Supplies one NotificationBuilder per process and stores only the application context.
 * getInstance replaces the instance when a caller's application context differs from the stored
 * one. It tests once without a lock and again under it, so concurrent first calls build a single
 * builder.
 */
package com.cyrevia.mobile.controller.notification;

import android.content.Context;

/** Builds the app's notifications. One instance per process, made on first use from the application context. */
public class NotificationBuilder {
    private static volatile NotificationBuilder instance;

    public final Context context;

    NotificationBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationBuilder getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (NotificationBuilder.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new NotificationBuilder(context);
                }
            }
        }
        return instance;
    }
}
