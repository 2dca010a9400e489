/*
 * A process-wide file controller, created lazily with double-checked locking on the volatile
 * instance.
 */
package com.cyrevia.mobile.client.files;

import android.content.Context;

/** Controller of the app's files. One instance per process, made on first use from the application context. */
public class FileController {
    private static volatile FileController instance;

    public final Context context;

    FileController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileController getInstance(Context context) {
        // A new instance replaces the old one when the caller's application context differs from
        // the stored one; the check is repeated under the lock, so two racing threads make only
        // one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (FileController.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new FileController(context);
                }
            }
        }
        return instance;
    }
}
