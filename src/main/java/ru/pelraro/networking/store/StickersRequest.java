/*
 * Fetches with GET and is never cached, so each call goes to the network.
 */
package ru.pelraro.networking.store;

/** The full content list: every pack with its stickers. */
public class StickersRequest<T> extends StoreRequest<T> {
    public StickersRequest(String url, Class<T> answerClass) {
        super(url, answerClass, false, false);
    }
}
