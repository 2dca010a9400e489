package ru.pelraro.toolkit;

/**
 * A piece of work that receives one value.
 */
public interface Callback<T> {
    void invoke(T value);
}
