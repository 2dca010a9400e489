/*
 * Keeps one camera controller per process and hands it out through a synchronized getInstance;
 * prepare is an empty hook that callers run before their screen is built.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

/**
 * The gallery's camera controller. GalleryActivity_ takes the one instance and calls prepare() before the screen is built.
 */
public final class Controller {

    private static Controller instance;

    final Context context;

    private Controller(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The method is synchronized on the class, so only the first call builds the instance; it
     * keeps that caller's application context, and later calls never replace it.
     */
    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    /** Nothing is loaded ahead in this build: the engine it fronts is not part of the app's code. */
    public void prepare() {
    }
}
