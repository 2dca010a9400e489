/*
 * Hands out one shared ProfileController and rebuilds it whenever a call brings a different
 * application context; owner is the application context the current controller belongs to.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

public final class ControllerFactory {
    private static ProfileController controller;
    private static Context owner;

    private ControllerFactory() {
    }

    public static synchronized ProfileController getController(Context context) {
        // A controller rebuilt here is a fresh object, so listeners registered on the old one are
        // not carried over.
        if (controller == null || owner != context.getApplicationContext()) {
            controller = new ProfileController();
            owner = context.getApplicationContext();
        }
        return controller;
    }
}
