/*
 * Keeps one shared instance with double-checked locking. The unlocked check keeps the common call
 * cheap, and the locked check stops two threads from both creating one.
 */
package ru.pelraro.sound;

import android.content.Context;

/** Controller of the app's sounds. One instance per process, made on first use from the application context. */
public class SoundController {
    /**
     * volatile, so a thread that sees a non-null instance also sees its context set.
     */
    private static volatile SoundController instance;

    public final Context context;

    SoundController(Context context) {
        // The shared instance keeps only the application context, never the activity it was first
        // asked from.
        this.context = context.getApplicationContext();
    }

    public static SoundController getInstance(Context context) {
        // Contexts are compared by identity, and a call with a different application context
        // replaces the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (SoundController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new SoundController(context);
                }
            }
        }
        return instance;
    }
}
