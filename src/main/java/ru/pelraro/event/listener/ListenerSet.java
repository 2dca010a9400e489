/*
 * Pairs registration, which returns a handle for removal, with one object that passes each call on
 * to all listeners.
 */
package ru.pelraro.event.listener;

/**
 * Registered listeners of one interface; broadcast() calls every one of them.
 */
public interface ListenerSet<T> {
    EventListenerHandle register(T listener);

    T broadcast();
}
