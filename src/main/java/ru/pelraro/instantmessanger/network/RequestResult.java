/*
 * Wraps one parsed store reply; result is fixed at construction.
 */
package ru.pelraro.instantmessanger.network;

/** A store API reply read into its answer class. */
public class RequestResult<T> {
    public final T result;

    public RequestResult(T result) {
        this.result = result;
    }
}
