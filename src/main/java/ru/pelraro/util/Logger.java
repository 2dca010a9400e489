/*
 * Sends every plain message through write, which fills "{}" placeholders with format and prints
 * the result with Log.println at the method's priority, under one of three tags. Several public
 * methods are aliases that share a priority and the default tag. The SettingGroup overloads skip
 * write and hand the message to the group's own logger. logError and logException pass their
 * Throwable straight to Log.e.
 */
package ru.pelraro.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrevia.mobile.client.debug.SettingGroup;

/**
 * App-wide log front end. Messages use "{}" placeholders; a Throwable given as the last argument
 * is printed with its stack trace.
 */
public final class Logger {
    private static final String TAG = "App";
    private static final String CAMERA_TAG = "Camera";
    private static final String CHANNEL_TAG = "SChannel";

    private Logger() {
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, TAG, format, args);
    }

    /** Logs through the group's own logger, which the debug settings switch on and off. */
    public static void log(SettingGroup group, String format, Object... args) {
        group.logger.debug(format, args);
    }

    public static void error(SettingGroup group, Throwable error, String message) {
        group.logger.error(message, error);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, format, args);
    }

    public static void debugFormat(String format, Object... args) {
        write(Log.DEBUG, TAG, format, args);
    }

    public static void verbose(String format, Object... args) {
        write(Log.VERBOSE, TAG, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, format, args);
    }

    public static void w(String format, Object... args) {
        write(Log.WARN, TAG, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, TAG, format, args);
    }

    public static void logCamera(String format, Object... args) {
        write(Log.DEBUG, CAMERA_TAG, format, args);
    }

    public static void schannel(String format, Object... args) {
        write(Log.DEBUG, CHANNEL_TAG, format, args);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void logException(Throwable error, String message) {
        Log.e(TAG, message, error);
    }

    public static void logIntent(String source, Intent intent) {
        if (intent == null) {
            write(Log.DEBUG, TAG, "{}: intent is null", source);
            return;
        }
        Bundle extras = intent.getExtras();
        // Extras print as their key set, or as the literal "{}" when there are none. An argument
        // is appended as it is and never searched for placeholders, so that "{}" is not consumed.
        write(Log.DEBUG, TAG, "{}: {} extras {}", source, intent, extras == null ? "{}" : extras.keySet());
    }

    /**
     * Fills placeholders left to right, one argument each: format("a {} b {}", 1) gives "a 1 b
     * {}", because unfilled placeholders stay literal. Surplus arguments are dropped, and a null
     * argument prints as "null".
     */
    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder(format.length() + 16 * args.length);
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(format, from, format.length()).toString();
    }

    private static void write(int priority, String tag, String format, Object... args) {
        String message = format(format, args);
        // The stack trace is added even when a placeholder already printed the Throwable, so
        // log("failed {}", e) shows its toString and then its trace.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            message = message + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(priority, tag, message);
    }
}
