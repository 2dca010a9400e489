/*
 * Holds the id of the last snap the reader has viewed.
 */
package ru.pelraro.jproto.wim.dto.response;

/** How far the reader has viewed a user's snaps. */
public class SnapState {
    public long lastViewedSnapId;

    public SnapState() {
    }
}
