/*
 * Asks, through the application instance's context, whether the app holds a runtime permission.
 */
package ru.pelraro.permissions;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import ru.pelraro.instantmessanger.App;

/**
 * Whether the app holds a runtime permission.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(String permission) {
        // Uses App.getInstance, so the app object must already exist when this is called.
        return ContextCompat.checkSelfPermission(App.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
