package com.cyrevia.mobile.controller.background;

import android.content.Context;

/** Controller of the chat backgrounds. One instance per process, made on first use from the application context. */
public class BackgroundController {
    private static volatile BackgroundController instance;

    public final Context context;

    BackgroundController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BackgroundController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (BackgroundController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new BackgroundController(context);
                }
            }
        }
        return instance;
    }
}
