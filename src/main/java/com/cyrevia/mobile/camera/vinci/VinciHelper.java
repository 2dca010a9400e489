/*
 * A lazily made, process-wide photo-filter helper that only keeps the application context; prepare
 * is empty.
 */
package com.cyrevia.mobile.camera.vinci;

import android.content.Context;

/**
 * The photo-filter helper of the camera screen. GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class VinciHelper {

    private static VinciHelper instance;

    final Context context;

    private VinciHelper(Context context) {
        // Stores the application context, so the static instance does not keep the first caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized VinciHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VinciHelper(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
