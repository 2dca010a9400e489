/*
 * Holds one PhotoEditor per process, keeping the application context. getInstance makes it lazily
 * under the class lock, and prepare() currently does nothing.
 */
package com.cyrevia.mobile.photoeditor;

import android.content.Context;

/**
 * The photo editor's shared state for the gallery. GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class PhotoEditor {

    /**
     * Set only inside the synchronized getInstance, so racing first calls build it only once.
     */
    private static PhotoEditor instance;

    final Context context;

    private PhotoEditor(Context context) {
        // The application context is kept so the process-wide instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PhotoEditor getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoEditor(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
