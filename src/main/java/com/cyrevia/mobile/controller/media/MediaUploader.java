/*
 * Supplies one MediaUploader per process and keeps the caller's application context, not the
 * caller's own context.
 */
package com.cyrevia.mobile.controller.media;

import android.content.Context;

/** Uploads media files. One instance per process, made on first use from the application context. */
public class MediaUploader {
    private static volatile MediaUploader instance;

    public final Context context;

    MediaUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MediaUploader getInstance(Context context) {
        // A stored context that is not the caller's application context counts as no instance. The
        // two checks, one unlocked and one under the class lock, make sure only one uploader is
        // built at a time.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (MediaUploader.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new MediaUploader(context);
                }
            }
        }
        return instance;
    }
}
