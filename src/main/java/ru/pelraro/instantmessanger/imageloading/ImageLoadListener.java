/*
 * Callbacks that a bitmap load reports through: onStarted first, then onLoaded or onFailed.
 */
package ru.pelraro.instantmessanger.imageloading;

import android.graphics.Bitmap;

/**
 * Hears a bitmap load: started, loaded (and whether from the cache), or failed.
 */
public interface ImageLoadListener {
    void onStarted();

    void onLoaded(Bitmap bitmap, boolean cached);

    void onFailed();
}
