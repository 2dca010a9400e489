/*
 * Process-wide singleton that keeps only the application context, built lazily with double-checked
 * locking.
 */
package ru.pelraro.instantmessanger.hub;

import android.content.Context;

/** Controller of the hub screen. One instance per process, made on first use from the application context. */
public class HubController {
    /**
     * Volatile, so a thread that sees a non-null instance also sees its context.
     */
    private static volatile HubController instance;

    public final Context context;

    HubController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HubController getInstance(Context context) {
        // A different application context replaces the instance. The check runs again under the
        // lock so racing callers build only one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (HubController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new HubController(context);
                }
            }
        }
        return instance;
    }
}
