/*
 * Hands out one ImageSearchController per process, made on the first call. The method is
 * synchronized, so racing callers get the same controller.
 */
package com.cyrevia.mobile.controller.nis;

import android.content.Context;

public final class ImageSearchControllerFactory {
    private static ImageSearchController instance;

    private ImageSearchControllerFactory() {
    }

    public static synchronized ImageSearchController getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSearchController();
        }
        return instance;
    }
}
