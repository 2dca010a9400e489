/*
 * Base for the background singleton: a subclass sets context and walks listeners to notify them.
 */
package com.cyrevia.mobile.client.background;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the background singleton: holds the application context and the registered listeners. */
public abstract class ListenerManager {
    protected Context context;
    /**
     * Copy-on-write, so a subclass can iterate while listeners register or unregister on other
     * threads.
     */
    protected final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void registerListener(Listener listener) {
        // The contains check keeps one entry per listener, so it is notified once however often it
        // registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Told about background changes by the manager's subclass. */
    public interface Listener {
    }
}
