/*
 * Starting screens reported with call events.
 */
package ru.pelraro.statistics.params;

/** The screen a call was started from. */
public enum InitSource {
    EndCallScreen,
    Gallery
}
