/*
 * Keeps one DialogController per application context. A caller whose application context is a
 * different object gets a newly made controller, which then becomes the shared one.
 */
package com.cyrevia.mobile.ui.dialogs;

import android.content.Context;

/** Controller of the app's dialogs. One instance per process, made on first use from the application context. */
public class DialogController {
    /**
     * Volatile, so the unsynchronized first check never sees a half-built controller.
     */
    private static volatile DialogController instance;

    public final Context context;

    DialogController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DialogController getInstance(Context context) {
        // Double-checked: the common path reads without the lock, and the repeated check inside
        // the lock stops two racing callers from both building a controller.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (DialogController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new DialogController(context);
                }
            }
        }
        return instance;
    }
}
