/*
 * Static holders for the connectivity monitor and the profile manager. profileManager copies the
 * AppComponents reference once at class load, so a later reassignment there is not seen here.
 */
package ru.pelraro.app;

import com.cyrevia.mobile.controller.Profiles;
import com.cyrevia.mobile.controller.network.ConnectivityMonitor;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;

/** Components made on first use, after App.onCreate has filled AppComponents. */
public final class Components {
    public static final ConnectivityMonitor connectivity = new ConnectivityMonitor(App.getInstance());
    /** The own profiles; the same object as AppComponents.profiles. */
    public static final Profiles profileManager = AppComponents.profiles;

    private Components() {
    }
}
