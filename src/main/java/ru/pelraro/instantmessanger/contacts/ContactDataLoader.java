/*
 * Has no state; calling preload only makes the JVM load and initialize the class.
 */
package ru.pelraro.instantmessanger.contacts;

/** Loader of contact data. */
public final class ContactDataLoader {
    private ContactDataLoader() {
    }

    /** Loads the class ahead of its first use. */
    public static void preload() {
    }
}
