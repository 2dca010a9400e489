package ru.pelraro.instantmessanger.contacts;

/** Holds the app's sessions. */
public class SessionHolder {
    /** Loads the class ahead of its first use. */
    public static void preload() {
    }
}
