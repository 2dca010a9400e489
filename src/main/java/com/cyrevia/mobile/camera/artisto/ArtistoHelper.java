/*
 * A lazily made, process-wide art-filter helper that holds just the application context; its
 * prepare step is empty.
 */
package com.cyrevia.mobile.camera.artisto;

import android.content.Context;

/**
 * The art-filter helper of the camera screen. GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class ArtistoHelper {

    private static ArtistoHelper instance;

    final Context context;

    private ArtistoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling at once still share one instance; the first caller's
     * context is used and later ones are ignored.
     */
    public static synchronized ArtistoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ArtistoHelper(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
