/*
 * Holds the chats controller for the process. getInstance builds a new one whenever the caller's
 * application context is not the one the held instance was built with, so callers on the same
 * application always share one instance.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/** Controller of open chats. One instance per process, made on first use from the application context. */
public class ChatsController {
    private static volatile ChatsController instance;

    public final Context context;

    ChatsController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatsController getInstance(Context context) {
        // The check is made once without the lock and again inside it, so threads racing on a null
        // or stale instance build only one; volatile lets them all see the new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (ChatsController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new ChatsController(context);
                }
            }
        }
        return instance;
    }
}
