/*
 * Delivers each post synchronously to every listener, in registration order. The copy-on-write
 * list lets listeners register or unregister, even from inside onEvent, without disturbing a
 * delivery in progress.
 */
package ru.pelraro.robotic.core;

import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.toolkit.events.bus.EventBus;

/** Event bus that hands each posted event to every registered listener on the posting thread. */
public class SimpleEventBus implements EventBus {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void post(Object event) {
        // The loop walks a snapshot, so a listener added during this post gets the next event, not
        // this one. An exception from a listener stops delivery to the rest and reaches the
        // poster.
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    @Override
    public void register(Listener listener) {
        // addIfAbsent keeps a listener that registers twice from receiving every event twice.
        listeners.addIfAbsent(listener);
    }

    @Override
    public void unregister(Listener listener) {
        listeners.remove(listener);
    }
}
