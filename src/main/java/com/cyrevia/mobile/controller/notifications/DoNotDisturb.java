/*
 * Reads the do-not-disturb preference on every call and returns false when it was never set.
 */
package com.cyrevia.mobile.controller.notifications;

import ru.pelraro.instantmessanger.App;

/**
 * The user's "do not disturb" switch, which mutes every contact.
 */
public final class DoNotDisturb {
    private DoNotDisturb() {
    }

    public static boolean isEnabled() {
        return App.getPreferences().getBoolean("do_not_disturb", false);
    }
}
