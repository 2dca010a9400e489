/*
 * Gives one HistoryLoader per process and stores the application context rather than the context
 * the caller passed.
 */
package com.cyrevia.mobile.controller.history;

import android.content.Context;

/** Loads message history. One instance per process, made on first use from the application context. */
public class HistoryLoader {
    private static volatile HistoryLoader instance;

    public final Context context;

    HistoryLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HistoryLoader getInstance(Context context) {
        // Builds a new loader when there is none or when the caller's application context is not
        // the stored one; otherwise it returns the same instance. The second check under the lock
        // stops racing threads from making two.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (HistoryLoader.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new HistoryLoader(context);
                }
            }
        }
        return instance;
    }
}
