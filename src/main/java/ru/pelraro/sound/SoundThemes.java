/*
 * Parses a saved theme id. "default" maps to one shared instance. A "custom:" id makes a new theme
 * on every call, so two results for the same custom id share an id but are not the same object.
 */
package ru.pelraro.sound;

/** Finds sound themes by the id saved in the settings. */
public final class SoundThemes {
    static final String DEFAULT_ID = "default";
    static final String CUSTOM_PREFIX = "custom:";
    static final SoundTheme DEFAULT = new SoundTheme(DEFAULT_ID, SoundThemeType.standard);

    private SoundThemes() {
    }

    /** The theme with this id, or null when the id is unknown or empty. */
    public static SoundTheme fromId(String id) {
        // Calling equals on the constant keeps a null id from throwing here; null then reaches the
        // final return.
        if (DEFAULT_ID.equals(id)) {
            return DEFAULT;
        }
        // The length check rejects the bare prefix: "custom:" gives null, while "custom:a" gives a
        // custom theme with id "custom:a".
        if (id != null && id.startsWith(CUSTOM_PREFIX) && id.length() > CUSTOM_PREFIX.length()) {
            return new SoundTheme(id, SoundThemeType.custom);
        }
        return null;
    }
}
