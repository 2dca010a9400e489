/*
 * Creates the sticker FileCache in a "stickers" folder of the app's cache directory, which Android
 * may clear when storage runs low.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;

import java.io.File;

import ru.pelraro.instantmessanger.network.FileCache;

/**
 * The app's file caches.
 */
public class AppStorage {
    /** Downloaded sticker images, by shortened URL. */
    public final FileCache stickerCache;

    public AppStorage(Context context) {
        stickerCache = new FileCache(new File(context.getCacheDir(), "stickers"));
    }
}
