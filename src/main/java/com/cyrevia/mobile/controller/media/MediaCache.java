/*
 * Provides one MediaCache per process, bound to the application context. getInstance re-creates it
 * when a caller brings a different application context, and it repeats the test under the class
 * lock so concurrent callers share one instance.
 */
package com.cyrevia.mobile.controller.media;

import android.content.Context;

/** Cache of media files. One instance per process, made on first use from the application context. */
public class MediaCache {
    private static volatile MediaCache instance;

    public final Context context;

    MediaCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MediaCache getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (MediaCache.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new MediaCache(context);
                }
            }
        }
        return instance;
    }
}
