/*
 * Holds one HistoryController per process, tied to the application context. The volatile field
 * lets getInstance skip the lock once an instance is published. The check is repeated under the
 * class lock, so two racing callers build only one instance.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

/** Controller of the message history. One instance per process, made on first use from the application context. */
public class HistoryController {
    private static volatile HistoryController instance;

    public final Context context;

    HistoryController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HistoryController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (HistoryController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new HistoryController(context);
                }
            }
        }
        return instance;
    }
}
