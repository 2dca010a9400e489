/*
 * Constant serial-name strings; the private constructor prevents instantiation.
 */
package ru.pelraro.util.concurrency;

public class BackgroundSerials {
    public static final String CONTENT_CACHE = "CONTENT_CACHE";
    public static final String MASKS = "MASKS";

    private BackgroundSerials() {

    }
}
