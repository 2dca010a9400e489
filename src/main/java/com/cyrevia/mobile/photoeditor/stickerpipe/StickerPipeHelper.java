/*
 * Hands out one process-wide helper, built on first request from the application context. Because
 * only the application context is kept, callers may pass an Activity without the helper holding on
 * to it. prepare() does no work.
 */
package com.cyrevia.mobile.photoeditor.stickerpipe;

import android.content.Context;

/**
 * The editor's sticker-pack helper. GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class StickerPipeHelper {

    private static StickerPipeHelper instance;

    final Context context;

    private StickerPipeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers can't each build an instance. After the first call,
     * the context argument is ignored.
     */
    public static synchronized StickerPipeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StickerPipeHelper(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
