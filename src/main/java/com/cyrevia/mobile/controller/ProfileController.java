/*
 * Relays the app's foreground and background changes to any number of StateListeners. The
 * lifecycle monitor calls onForeground and onBackground. Each call first updates the paused flag
 * and then broadcasts through the proxy listener set, so a listener that checks isPaused during
 * the callback sees the new state.
 */
package com.cyrevia.mobile.controller;

import android.app.Activity;

import ru.pelraro.event.listener.ListenerSet;
import ru.pelraro.event.listener.ProxyListenerSet;
import ru.pelraro.instantmessanger.ActivityLifecycleMonitor;

/**
 * Tells lists when the app's screens pause and resume, so they can hold back their updates. App
 * registers it with its activity lifecycle monitor: the app going to the background pauses it.
 */
public class ProfileController implements ActivityLifecycleMonitor.Listener {
    public interface StateListener {
        void onResume();

        void onPause();
    }

    /**
     * The proxy set hands back one StateListener from broadcast(), and a call on it reaches every
     * registered listener.
     */
    public final ListenerSet<StateListener> stateListeners = new ProxyListenerSet<>(StateListener.class);
    /**
     * The flag is volatile because isPaused can be read from threads other than the one that runs
     * the lifecycle callbacks.
     */
    volatile boolean paused;

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onForeground(Activity activity) {
        // The flag is cleared before the broadcast so listeners that call isPaused see it as
        // resumed.
        paused = false;
        stateListeners.broadcast().onResume();
    }

    @Override
    public void onBackground() {
        // The flag is set before the broadcast for the same reason as in onForeground.
        paused = true;
        stateListeners.broadcast().onPause();
    }
}
