/*
 * POSTs to the method's URL with the profile params followed by extra; answers are not cached.
 */
package ru.pelraro.networking.store;

/** Gives a pack back for the profiles. */
public class DeleteBuyRequest<T> extends StoreRequest<T> {
    public DeleteBuyRequest(ProfileParams profiles, String method, String extra, Class<T> answerClass) {
        super(StoreApi.buildUrl(method, profiles + extra), answerClass, true, false);
    }
}
