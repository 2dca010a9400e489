/*
 * Keeps a single HintController per process that holds only the application context, so no
 * activity is kept alive through it. getInstance checks without a lock, then again under the class
 * lock, and replaces the instance whenever the caller's application context differs from the
 * stored one.
 */
package com.cyrevia.mobile.controller.hints;

import android.content.Context;

/** Controller of the hints shown to the user. One instance per process, made on first use from the application context. */
public class HintController {
    private static volatile HintController instance;

    public final Context context;

    HintController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HintController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (HintController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new HintController(context);
                }
            }
        }
        return instance;
    }
}
