/*
 * Holds the gallery controller for the process. getInstance builds a new one whenever the caller's
 * application context is not the one the held instance was built with, so callers on the same
 * application share one instance.
 */
package com.cyrevia.mobile.controller.gallery;

import android.content.Context;

/** Controller of the gallery. One instance per process, made on first use from the application context. */
public class GalleryController {
    private static volatile GalleryController instance;

    public final Context context;

    GalleryController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GalleryController getInstance(Context context) {
        // The check is made once without the lock and again inside it, so racing threads build
        // only one instance; volatile lets them all see it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (GalleryController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new GalleryController(context);
                }
            }
        }
        return instance;
    }
}
