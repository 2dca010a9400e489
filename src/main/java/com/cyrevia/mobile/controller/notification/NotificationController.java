/*
 * Gives one NotificationController per process, bound to the application context and replaced when
 * a caller's application context differs. Its notifications field cancels the notification shown
 * for a contact. getInstance checks once without a lock and again under the class lock.
 */
package com.cyrevia.mobile.controller.notification;

import android.app.NotificationManager;
import android.content.Context;

/** Controller of the shown notifications. One instance per process, made on first use from the application context. */
public class NotificationController {
    private static volatile NotificationController instance;

    public final Context context;
    /**
     * An inner-class instance, so its methods reach this controller's context.
     */
    public final Notifications notifications = new Notifications();

    NotificationController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (NotificationController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new NotificationController(context);
                }
            }
        }
        return instance;
    }

    /** The notifications shown per contact, tagged with the contact id. */
    public final class Notifications {
        public void clear(String contactId) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification posted with the contact id as its tag and 0 as its id.
            manager.cancel(contactId, 0);
        }
    }
}
