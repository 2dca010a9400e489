/*
 * Holds the contact-list sync object for the process. getInstance builds a new one whenever the
 * caller's application context is not the one the held instance was built with, so callers on the
 * same application share one instance.
 */
package com.cyrevia.mobile.controller.contactlist;

import android.content.Context;

/** Keeps the contact list in sync. One instance per process, made on first use from the application context. */
public class ContactListSync {
    private static volatile ContactListSync instance;

    public final Context context;

    ContactListSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactListSync getInstance(Context context) {
        // The check is made once without the lock and again inside it, so racing threads build
        // only one instance; volatile lets them all see it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (ContactListSync.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new ContactListSync(context);
                }
            }
        }
        return instance;
    }
}
