/*
 * A lazily made, process-wide helper that keeps only the application context; prepare does
 * nothing, so getInstance alone sets the helper up.
 */
package com.cyrevia.mobile.camera;

import android.content.Context;

/**
 * The gallery's camera helper (the camera device is not driven in this build). GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class CameraHelper {

    private static CameraHelper instance;

    final Context context;

    private CameraHelper(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized CameraHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CameraHelper(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
