/*
 * Two-argument event callback; both arguments are untyped, so receivers cast them.
 */
package ru.pelraro.toolkit.callback;

/**
 * Told of an event: who raised it and what it carries.
 */
public interface Callback {
    void invoke(Object sender, Object args);
}
