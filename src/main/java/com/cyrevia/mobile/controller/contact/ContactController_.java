/*
 * Holds the one ContactController_ for the process, built by a synchronized getInstance_ that
 * keeps the application context of the first caller.
 */
package com.cyrevia.mobile.controller.contact;

import android.content.Context;

/**
 * The app's one ContactController, as views take it.
 */
public final class ContactController_ extends ContactController {

    private static ContactController_ instance;

    private ContactController_(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls with another context still get the first instance and its context.
     */
    public static synchronized ContactController_ getInstance_(Context context) {
        if (instance == null) {
            instance = new ContactController_(context);
        }
        return instance;
    }

    /** The context is the only thing injected, in getInstance_. */
    public void init() {
    }
}
