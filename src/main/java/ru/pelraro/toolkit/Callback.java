/*
 * One-value callback whose two default methods forward to each other. An implementation overrides
 * one of them, and callers may call either name.
 */
package ru.pelraro.toolkit;

/**
 * A piece of work that receives one value.
 */
public interface Callback<T> {
    /**
     * Implementations override this or onResult: each of the two hands the value on to the
     * other, so the one overridden receives it whichever the caller calls.
     */
    default void invoke(T value) {
        onResult(value);
    }

    default void onResult(T value) {
        invoke(value);
    }
}
