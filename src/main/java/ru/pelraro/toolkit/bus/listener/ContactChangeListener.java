/*
 * Takes events as plain Objects, so an implementation checks the type itself before handling one.
 */
package ru.pelraro.toolkit.bus.listener;

/**
 * Receives ContactChangedEvents; returns true when it handled the event.
 */
public interface ContactChangeListener {
    boolean onEvent(Object event);
}
