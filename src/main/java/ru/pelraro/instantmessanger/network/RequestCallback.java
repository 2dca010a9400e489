/*
 * RequestManager calls onSuccess or onError once per request, from its worker thread.
 */
package ru.pelraro.instantmessanger.network;

/** Outcome of a request run by RequestManager. */
public interface RequestCallback<T> {
    void onSuccess(RequestResult<T> response);

    /** No answer could be had or read. */
    void onError();

    /** The request was put off (no network) and will not be answered now. */
    void onPostponed();
}
