/*
 * Gives out one shared ContactAvatarBinder, created on first request. The binder keeps no state,
 * so a single instance serves every view, and the context argument is never used.
 */
package com.cyrevia.mobile.ui.avatar;

import android.content.Context;

/**
 * The app-wide ContactAvatarBinder bean (the AndroidAnnotations "_" class of the binder).
 */
public final class ContactAvatarBinder_ extends ContactAvatarBinder {
    private static ContactAvatarBinder_ instance;

    private ContactAvatarBinder_() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ContactAvatarBinder_ getInstance_(Context context) {
        if (instance == null) {
            instance = new ContactAvatarBinder_();
        }
        return instance;
    }

    /** Called once the bean's dependencies are set; the binder needs none. */
    public void afterInject() {
    }
}
