/*
 * Keeps one PttRecorder per process, created lazily under double-checked locking on the class and
 * holding only the application context.
 */
package com.cyrevia.mobile.controller.ptt;

import android.content.Context;

/** Records push-to-talk messages. One instance per process, made on first use from the application context. */
public class PttRecorder {
    /**
     * Volatile, so the unlocked first check sees a fully constructed recorder.
     */
    private static volatile PttRecorder instance;

    public final Context context;

    PttRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PttRecorder getInstance(Context context) {
        // The check is repeated inside the lock so that two racing callers build only one
        // recorder, and a different application context object replaces the held recorder.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (PttRecorder.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new PttRecorder(context);
                }
            }
        }
        return instance;
    }
}
