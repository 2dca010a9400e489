/*
 * The report, error and handle variants all go through reportException, which logs at error level;
 * the log variants write at warning level. Every line uses one tag.
 */
package ru.pelraro.util;

import android.util.Log;

/**
 * Reports unexpected states. Nothing here throws: the problem is written to the log with its
 * stack trace and the caller carries on.
 */
public final class DebugUtils {
    private static final String TAG = "DebugUtils";

    private DebugUtils() {
    }

    public static void reportException(Throwable error) {
        Log.e(TAG, "reported", error);
    }

    public static void report(Throwable error) {
        reportException(error);
    }

    public static void reportError(Throwable error) {
        reportException(error);
    }

    public static void handleException(Throwable error) {
        reportException(error);
    }

    /** Records where a caught failure happened; the caller has already handled it. */
    public static void reportFailure() {
        // The new exception carries the caller's stack trace, which is what the log records; its
        // message is the same for every call.
        reportException(new RuntimeException("failure"));
    }

    public static void logException(Throwable error) {
        // Writes the same warning line as logError(Throwable).
        Log.w(TAG, "logged", error);
    }

    public static void logError(Throwable error) {
        Log.w(TAG, "logged", error);
    }

    public static void logError(String message) {
        Log.w(TAG, message);
    }

    /**
     * Chat text that is a debug command is handled here instead of being sent; true when it was.
     * This build defines no chat commands, so every text goes to the contact.
     */
    public static boolean handleDebugCommand(Object contact, String text, Object callback) {
        return false;
    }
}
