/*
 * Constant executor-name strings; the private constructor prevents instantiation.
 */
package ru.pelraro.util.concurrency;

public final class ExecutorNames {
    public static final String DAO = "DAO";
    public static final String NETWORK = "NETWORK";
    public static final String SHORT_TASK = "SHORT_TASK";

    private ExecutorNames() {
    }
}
