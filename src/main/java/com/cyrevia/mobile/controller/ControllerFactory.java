package com.cyrevia.mobile.controller;

import android.content.Context;

public final class ControllerFactory {
    private static ProfileController controller;

    private ControllerFactory() {
    }

    public static synchronized ProfileController getController(Context context) {
        if (controller == null) {
            controller = new ProfileController();
        }
        return controller;
    }
}
