/*
 * SoundThemes.fromId marks "default" as standard and ids starting with "custom:" as custom.
 */
package ru.pelraro.sound;

/** Kinds of sound theme: the built-in one, or one the user made from own sounds. */
public enum SoundThemeType {
    standard,
    custom
}
