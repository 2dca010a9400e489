/*
 * Pairs each of the profile's own presence states with the lowercase state name kept in value.
 */
package ru.pelraro.instantmessanger.icq;

/**
 * The profile's own presence, with the state name the server takes.
 */
public enum IcqStatus {
    Online("online"), Offline("offline");

    public final String value;

    IcqStatus(String value) {
        this.value = value;
    }
}
