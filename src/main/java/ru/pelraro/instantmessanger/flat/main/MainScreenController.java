/*
 * Process-wide singleton that keeps only the application context, built lazily with double-checked
 * locking.
 */
package ru.pelraro.instantmessanger.flat.main;

import android.content.Context;

/** Controller of the main screen. One instance per process, made on first use from the application context. */
public class MainScreenController {
    /**
     * Volatile, so a thread that sees a non-null instance also sees its fully set context.
     */
    private static volatile MainScreenController instance;

    public final Context context;

    MainScreenController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MainScreenController getInstance(Context context) {
        // The instance is replaced whenever the caller's application context differs from the one
        // stored. The check runs again under the lock so two racing callers do not both build an
        // instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (MainScreenController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new MainScreenController(context);
                }
            }
        }
        return instance;
    }
}
