/*
 * Keeps one ProtoController per process, built lazily under double-checked locking on the class
 * and held with the application context rather than any activity.
 */
package com.cyrevia.mobile.controller.proto;

import android.content.Context;

/** Controller of the protocol connection. One instance per process, made on first use from the application context. */
public class ProtoController {
    /**
     * Volatile, so a thread that reads it outside the lock sees a fully built controller.
     */
    private static volatile ProtoController instance;

    public final Context context;

    ProtoController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ProtoController getInstance(Context context) {
        // A caller whose application context is a different object from the held one gets a new
        // controller that replaces the old one, so the held context is always the one asked for
        // last.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (ProtoController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new ProtoController(context);
                }
            }
        }
        return instance;
    }
}
