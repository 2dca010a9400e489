/*
 * Gives one NotificationChannels per process, holding the application context.
 */
package com.cyrevia.mobile.controller.notification;

import android.content.Context;

/** The notification channels. One instance per process, made on first use from the application context. */
public class NotificationChannels {
    private static volatile NotificationChannels instance;

    public final Context context;

    NotificationChannels(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationChannels getInstance(Context context) {
        // Reading the volatile field lets most calls return without locking. A missing instance,
        // or one made for another application context, is rebuilt under the class lock after a
        // second check, so racing callers build one object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (NotificationChannels.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new NotificationChannels(context);
                }
            }
        }
        return instance;
    }
}
