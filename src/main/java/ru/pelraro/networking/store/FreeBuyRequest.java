/*
 * POSTs to the method's URL with the profile params followed by extra; answers are not cached.
 */
package ru.pelraro.networking.store;

/** Takes a free pack for the profiles. */
public class FreeBuyRequest<T> extends StoreRequest<T> {
    public FreeBuyRequest(ProfileParams profiles, String method, String extra, Class<T> answerClass) {
        super(StoreApi.buildUrl(method, profiles + extra), answerClass, true, false);
    }
}
