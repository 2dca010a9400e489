/*
 * Keeps one BubbleController per application context. A caller whose application context differs
 * from the stored one by identity gets a new instance that replaces the old one.
 */
package com.cyrevia.mobile.ui.bubbles;

import android.content.Context;

/** Controller of the chat bubbles. One instance per process, made on first use from the application context. */
public class BubbleController {
    /**
     * Volatile, so the read outside the lock sees a fully constructed controller or null.
     */
    private static volatile BubbleController instance;

    public final Context context;

    BubbleController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BubbleController getInstance(Context context) {
        // The fast path skips the lock while the stored controller matches. The check is repeated
        // inside the lock so that two racing callers replace the instance only once.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (BubbleController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new BubbleController(context);
                }
            }
        }
        return instance;
    }
}
