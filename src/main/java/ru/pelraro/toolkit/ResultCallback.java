/*
 * The generic onResult routes Boolean results to the boolean overload. Other results, null
 * included, go nowhere unless a subclass overrides onResult(T).
 */
package ru.pelraro.toolkit;

/**
 * Told the result of an operation. A Boolean result also reaches onResult(boolean), which callers
 * that only care about success override.
 */
public abstract class ResultCallback<T> {
    public void onResult(T result) {
        if (result instanceof Boolean) {
            onResult(((Boolean) result).booleanValue());
        }
    }

    public void onResult(boolean success) {
    }
}
