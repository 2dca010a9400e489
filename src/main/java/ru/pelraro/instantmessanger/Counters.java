/*
 * Stores app-wide counters, flags, timestamps and strings in the private "counters"
 * SharedPreferences, through one instance held by CountersHolder. Each enum groups its keys under
 * a prefix, so Misc.OPEN_CHAT_AFTER_LOGIN is saved as "Misc_OPEN_CHAT_AFTER_LOGIN". The set and
 * remove methods write through a single shared Editor and apply it at once. The putToEditor
 * helpers only stage a change on a given editor and leave applying it to the caller.
 */
package ru.pelraro.instantmessanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public final class Counters {
    /**
     * One Editor is reused by every set and remove call, so changes staged on it with the
     * putToEditor helpers are written by the next apply on it, even an apply made by an unrelated
     * setter.
     */
    public final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;

    @SuppressLint("CommitPrefEdits")
    private Counters() {
        // Needs App.getInstance() to be ready when CountersHolder is first used, since this
        // instance is built while that class initializes.
        this.prefs = App.getInstance().getSharedPreferences("counters", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * Like the other ToEditor helpers, this stages a change on any Editor without applying it, so
     * several changes can be grouped before a single apply.
     */
    public static void removeFromEditor(SharedPreferences.Editor editor, CounterKey key) {
        editor.remove(key.getKey());
    }

    public static void putIntToEditor(SharedPreferences.Editor editor, CounterKey key, int value) {
        editor.putInt(key.getKey(), value);
    }

    public static void putLongToEditor(SharedPreferences.Editor editor, CounterKey key, long value) {
        editor.putLong(key.getKey(), value);
    }

    public static void putBooleanToEditor(SharedPreferences.Editor editor, CounterKey key, boolean value) {
        editor.putBoolean(key.getKey(), value);
    }

    public static void setInt(CounterKey key, int value) {
        SharedPreferences.Editor editor = CountersHolder.getInstance().editor;
        putIntToEditor(editor, key, value);
        editor.apply();
    }

    public static void setLong(CounterKey key, long value) {
        SharedPreferences.Editor editor = CountersHolder.getInstance().editor;
        putLongToEditor(editor, key, value);
        editor.apply();
    }

    /**
     * Writes through putString directly, because there is no string helper among the ToEditor
     * methods.
     */
    public static void setString(CounterKey key, String value) {
        SharedPreferences.Editor editor = CountersHolder.getInstance().editor;
        editor.putString(key.getKey(), value);
        editor.apply();
    }

    public static void setBoolean(CounterKey key, boolean value) {
        SharedPreferences.Editor editor = CountersHolder.getInstance().editor;
        putBooleanToEditor(editor, key, value);
        editor.apply();
    }

    /**
     * A key that was never written reads as false here; getInt and getLong give 0 and getString
     * gives null.
     */
    public static boolean getBoolean(CounterKey key) {
        return CountersHolder.getInstance().prefs.getBoolean(key.getKey(), false);
    }

    public static int getInt(CounterKey key) {
        return CountersHolder.getInstance().prefs.getInt(key.getKey(), 0);
    }

    public static long getLong(CounterKey key) {
        return CountersHolder.getInstance().prefs.getLong(key.getKey(), 0L);
    }

    public static String getString(CounterKey key) {
        return CountersHolder.getInstance().prefs.getString(key.getKey(), null);
    }

    /**
     * Reads the stored int, adds one and writes it back; a key that was never written starts at 0,
     * so the first call returns 1.
     */
    public static int increment(CounterKey key) {
        int next = getInt(key) + 1;
        setInt(key, next);
        return next;
    }

    public static void remove(CounterKey counterKey) {
        SharedPreferences.Editor editor = CountersHolder.getInstance().editor;
        removeFromEditor(editor, counterKey);
        editor.apply();
    }

    public static final class CountersHolder {
        /**
         * Built when CountersHolder is first initialized, which the JVM does once, on the first
         * getInstance call.
         */
        private static final Counters INSTANCE = new Counters();

        public static Counters getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Each implementation supplies the preference name that is stored for its constants.
     */
    public interface CounterKey {
        String getKey();
    }

    public enum Email implements CounterKey {
        COUNTER;
        /**
         * Cached per constant when the enum is constructed; Badges alone rebuilds its key on every
         * call, with the same result.
         */
        private final String key = "Email_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum AttachPhone implements CounterKey {
        LAST_CHECK,
        DEBUG_SHOW;

        /**
         * Stored names start with "NewAttachPhone_", not with the enum's own name.
         */
        private final String key = "NewAttachPhone_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum InvitePromo implements CounterKey {
        DEBUG_SHOW,
        WAS_CHECKED,
        LAST_CHECK;
        private final String key = "InvitePromo_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum ChatStat implements CounterKey {
        MESSAGES_SENT,
        STICKERS_SENT_QUICKLY,
        CALLS,
        VOICECHAT_TUTORIAL_SHOWN_COUNT;

        private final String key = "Chat_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Timers implements CounterKey {
        FIRST_START,
        NEXT_SHOW_PYMK_IN_CHAT_LIST,
        NEXT_ALPHA_CHAT_UPDATE_TIME;

        private final String key = "Timers_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Badges implements CounterKey {
        LAST_UPDATE_TIME;

        @Override
        public final String getKey() {
            return "Badges_" + name();
        }
    }

    public enum PhotoEditor implements CounterKey {
        TOPTOOL_TUTORIAL_SHOWN;

        private final String key = "PhotoEditor_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum RateUs implements CounterKey {
        HAS_VOTED,
        VERSION_VOTED,
        FIRST_CHECK,
        SHOW_COUNT;

        /**
         * Stored names start with "NewRateUs_", not with the enum's own name.
         */
        private final String key = "NewRateUs_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum DdError implements CounterKey {
        ERROR;

        private final String key = "DdError_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Usage implements CounterKey {
        FEEDBACK_DONT_SHOW,
        FEEDBACK_LAST_SEEN,
        FEEDBACK_TRIGGER_MESSAGES,
        FEEDBACK_TRIGGER_CALLS,
        AB_PERMISSION_AFTER_LOGIN_REQUESTED,
        SHOW_VIDEO_CALL_BANNER;

        private final String key = "Usage_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }

    public enum Misc implements CounterKey {
        OPEN_CONTACT_AFTER_LOGIN,
        OPEN_CHAT_AFTER_LOGIN,
        SHOW_TEASER;

        private final String key = "Misc_" + name();

        @Override
        public final String getKey() {
            return this.key;
        }
    }
}
