/*
 * Wraps the app's default SharedPreferences. The plain getters pass a key and fallback straight
 * through, while the named accessors fix the key and default for one setting. Every setter here
 * writes through edit().apply(), so the new value is visible in memory at once and reaches disk in
 * the background. A change listener registered here fires for any key in the file.
 */
package ru.pelraro.instantmessanger;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences file that the settings screens write.
 */
public class AppPreferences {
    public static final boolean sendByEnterDefault = false;
    public static final boolean showHiddenFilesDefault = false;
    public static final boolean rememberLastDirectoryDefault = true;
    public static final boolean fixedLineWarningDefault = true;
    public static final boolean fixedLineBlockDefault = false;

    public final SharedPreferences sharedPreferences;

    public AppPreferences(App app) {
        // getDefaultSharedPreferences returns the file named after the app's package, the same one
        // that PreferenceManager-based settings screens write to.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    /**
     * SharedPreferences keeps only a weak reference to the listener, so the caller must hold it
     * strongly or the callbacks stop once it is collected.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /** Whether the first screen after start still has to be handled (set on the first run). */
    public void setHandleFirstOpenScreen(boolean handle) {
        edit().putBoolean("handle_first_open_screen", handle).apply();
    }

    /** "light" or "dark", as the general settings screen stores it. */
    public String getUiTheme() {
        return getString("prefs_ui_theme", "light");
    }

    public boolean isAnimationEnabled() {
        return getBoolean("preference_animation", true);
    }

    /** Whether the user turned vibration off (setting "preference_vibration", on by default). */
    public boolean isVibraDisabled() {
        // With the key unset this returns false, so vibration stays on by default.
        return !getBoolean("preference_vibration", true);
    }

    /** Whether the sticker previews, or with large also the large stickers, were preloaded. */
    public boolean isStickerPreloaded(boolean large) {
        // Example: isStickerPreloaded(true) reads STICKER_PRELOADED_LARGE and
        // isStickerPreloaded(false) reads STICKER_PRELOADED_PREVIEWS; both read false until
        // written.
        return getBoolean(large ? "STICKER_PRELOADED_LARGE" : "STICKER_PRELOADED_PREVIEWS", false);
    }

    public void setStickersNew(boolean isNew) {
        edit().putBoolean("stickers_new", isNew).apply();
    }

    public void setSuggestedContactsShown(boolean shown) {
        edit().putBoolean("suggested_contacts_shown", shown).apply();
    }
}
