/*
 * Holds the new state after snaps are marked viewed.
 */
package ru.pelraro.jproto.wim.dto.response;

/** The reader's snap view state after marking snaps viewed. */
public class SnapHistoryStateResponse extends RobustoResponse {
    public SnapState state;
}
