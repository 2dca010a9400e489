/*
 * Keeps one MediaDownloader per process, holding the application context only.
 */
package com.cyrevia.mobile.controller.media;

import android.content.Context;

/** Downloads media files. One instance per process, made on first use from the application context. */
public class MediaDownloader {
    private static volatile MediaDownloader instance;

    public final Context context;

    MediaDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MediaDownloader getInstance(Context context) {
        // The volatile read lets callers skip the lock once an instance exists. Under the lock the
        // test is repeated, so a thread that lost the race returns the instance the winner built
        // instead of making another.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (MediaDownloader.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new MediaDownloader(context);
                }
            }
        }
        return instance;
    }
}
