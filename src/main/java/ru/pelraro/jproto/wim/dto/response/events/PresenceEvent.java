/*
 * Holds one buddy's presence; profile is null when the reply has none.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import ru.pelraro.jproto.wim.dto.response.Profile;

/** A buddy's presence: id, name, state and status text, with the profile when asked for. */
public class PresenceEvent {
    public String aimId;
    public String friendly;
    public String state;
    public String statusMsg;
    public Profile profile;

    public String getAimId() {
        return aimId;
    }
}
