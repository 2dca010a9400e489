/*
 * Holds the one registration controller for the process. It owns the RegistrationStorage built
 * from the application context of the first caller.
 */
package com.cyrevia.mobile.controller;

import android.content.Context;

import com.cyrevia.mobile.controller.account.verification.RegistrationStorage;

/** Controller of the registration flow. */
public class RegistrationController {
    private static volatile RegistrationController instance;

    public final RegistrationStorage storage;

    RegistrationController(Context context) {
        // The storage is built on the application context, so it does not hold on to the caller's
        // activity.
        storage = new RegistrationStorage(context.getApplicationContext());
    }

    public static RegistrationController getInstance(Context context) {
        // Unlike the other holders in this package, this one checks only for null: later calls
        // with a different context get the first instance.
        if (instance == null) {
            synchronized (RegistrationController.class) {
                if (instance == null) {
                    instance = new RegistrationController(context);
                }
            }
        }
        return instance;
    }
}
