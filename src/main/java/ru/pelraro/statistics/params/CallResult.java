/*
 * Call outcomes reported with call events.
 */
package ru.pelraro.statistics.params;

/** Outcome reported with call events. */
public enum CallResult {
    Connected,
    Accepted
}
