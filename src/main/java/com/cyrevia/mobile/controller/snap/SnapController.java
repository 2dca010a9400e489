/*
 * Keeps one SnapController per process, made lazily under double-checked locking on the class and
 * holding the application context.
 */
package com.cyrevia.mobile.controller.snap;

import android.content.Context;

/** Controller of snaps. One instance per process, made on first use from the application context. */
public class SnapController {
    /**
     * Volatile for the double-checked locking, so the unlocked read never sees a partly built
     * object.
     */
    private static volatile SnapController instance;

    public final Context context;

    SnapController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SnapController getInstance(Context context) {
        // A caller whose application context is not the same object as the held one replaces the
        // controller; the check is repeated inside the lock so that only one new controller is
        // made.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (SnapController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new SnapController(context);
                }
            }
        }
        return instance;
    }
}
