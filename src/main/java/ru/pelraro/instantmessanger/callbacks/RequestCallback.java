/*
 * Splits the end of a request into three outcomes: success, a refusal by the server, or no answer
 * at all.
 */
package ru.pelraro.instantmessanger.callbacks;

/**
 * Outcome of a request the server answers for a contact or profile.
 */
public interface RequestCallback {
    void onSuccess();

    /** The server answered with a refusal. */
    void onRejected();

    /** No answer could be had. */
    void onError();
}
