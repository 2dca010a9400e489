/*
 * Supplies the single SnapImageLoader that views share, created on first request. One shared
 * loader means all callers use the same worker thread and the same pending map, so unregister()
 * works across views. The context argument is not used.
 */
package com.cyrevia.mobile.ui.image;

import android.content.Context;

/**
 * The app's one SnapImageLoader, as the views take it.
 */
public final class SnapImageLoader_ extends SnapImageLoader {

    private static SnapImageLoader_ instance;

    private SnapImageLoader_() {
    }

    /**
     * Synchronized, so concurrent first calls still share one loader and one worker thread.
     */
    public static synchronized SnapImageLoader_ getInstance_(Context context) {
        if (instance == null) {
            instance = new SnapImageLoader_();
        }
        return instance;
    }

    /** Nothing to inject: the loader needs only its own thread. */
    public void init() {
    }
}
