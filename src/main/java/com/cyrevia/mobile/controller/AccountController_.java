/*
 * The process-wide AccountController: getInstance_ makes it once from the application context and
 * returns that same object afterwards.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * The app's one AccountController, as views take it.
 */
public final class AccountController_ extends AccountController {

    private static AccountController_ instance;

    private AccountController_(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls still build one instance; later callers' contexts
     * are ignored.
     */
    public static synchronized AccountController_ getInstance_(Context context) {
        if (instance == null) {
            instance = new AccountController_(context);
        }
        return instance;
    }

    /** The context is the only thing injected, in getInstance_. */
    public void init() {
    }
}
