/*
 * Two outcomes only: the job completed or it failed.
 */
package ru.pelraro.instantmessanger;

/** How a job that sends data to a server ended. */
public enum MessageStatus {
    COMPLETE,
    FAILED
}
