/*
 * Immutable pair of a theme id and its kind, both fixed at construction.
 */
package ru.pelraro.sound;

/** A set of app sounds, known by its id. */
public class SoundTheme {
    public final String id;
    private final SoundThemeType type;

    public SoundTheme(String id, SoundThemeType type) {
        this.id = id;
        this.type = type;
    }

    public SoundThemeType getType() {
        return type;
    }
}
