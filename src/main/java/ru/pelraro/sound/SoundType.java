/*
 * Event kinds passed to SoundManager.play; outgoing messages are the only one.
 */
package ru.pelraro.sound;

/** The events the app plays a sound for. */
public enum SoundType {
    OUTGOING
}
