/*
 * Static-only holder; the private constructor prevents instances.
 */
package ru.pelraro.instantmessanger.init;

/** Runs the static set-up that start-up needs. */
public final class StaticInitializer {
    private StaticInitializer() {
    }

    public static void initialize() {
    }
}
