/*
 * Holds only the user's sn.
 */
package ru.pelraro.jproto.wim.dto.response;

/** A user with snaps on the snap home screen. */
public class SnapUser {
    public String sn;
}
