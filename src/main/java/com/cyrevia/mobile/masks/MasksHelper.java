/*
 * Builds the app's single MaskController and gives it the application context, a LocationProvider
 * and a MaskState before any use. prepare() then starts one background thread that first runs
 * updateMasks and then refreshMasks. Both the instance and the thread are created once per process
 * under their own locks.
 */
package com.cyrevia.mobile.masks;

import android.content.Context;

import ru.pelraro.location.LocationProvider;

/**
 * Holds the app's one MaskController with its context, location provider and saved state. prepare()
 * loads the masks list and the archives in the background, once per process.
 */
public final class MasksHelper {

    /**
     * Set only inside the synchronized getInstance, so concurrent first calls make only one
     * helper.
     */
    private static MasksHelper instance;

    private final MaskController maskController;
    /**
     * Stays null until the first prepare and is never reset, so a second prepare does nothing even
     * after the thread has finished.
     */
    private Thread loader;

    private MasksHelper(Context context) {
        // Everything handed to the controller gets the application context, so no activity is held
        // for the process's lifetime.
        Context app = context.getApplicationContext();
        maskController = new MaskController();
        maskController.context = app;
        maskController.locationProvider = new LocationProvider(app);
        maskController.state = new MaskState(app);
    }

    public static synchronized MasksHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MasksHelper(context);
        }
        return instance;
    }

    /** Starts the list fetch and the archive downloads unless they already ran. */
    public synchronized void prepare() {
        // Being synchronized, the method lets at most one caller create the thread; any other
        // caller sees loader set and returns.
        if (loader != null) {
            return;
        }
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both steps run one after the other on this one thread, so refreshMasks always
                // starts after updateMasks has returned.
                maskController.updateMasks();
                maskController.refreshMasks();
            }
        }, "masks");
        // Started on a thread of its own named "masks", so prepare returns at once and the caller
        // never waits.
        loader.start();
    }
}
