package com.cyrevia.mobile.controller;

import ru.pelraro.event.listener.ListenerSet;
import ru.pelraro.event.listener.ProxyListenerSet;

/**
 * Tells lists when the app's screens pause and resume, so they can hold back their updates.
 */
public class ProfileController {
    public interface StateListener {
        void onResume();

        void onPause();
    }

    public final ListenerSet<StateListener> stateListeners = new ProxyListenerSet<>(StateListener.class);
    volatile boolean paused;

    public boolean isPaused() {
        return paused;
    }
}
