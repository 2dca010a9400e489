/*
 * Lists a single stage, waiting for the contact list.
 */
package ru.pelraro.instantmessanger;

/** Stages of the app kept by the RoboticStateManager. */
public enum AppStage {
    AWAITING_FOR_CONTACT_LIST
}
