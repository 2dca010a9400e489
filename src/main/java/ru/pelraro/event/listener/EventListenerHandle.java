/*
 * Lets a caller undo one registration without keeping a reference to the listener set.
 */
package ru.pelraro.event.listener;

/**
 * Returned by a listener registration; unregister removes that listener.
 */
public interface EventListenerHandle {
    void unregister();
}
