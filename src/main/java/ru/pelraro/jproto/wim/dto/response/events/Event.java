/*
 * eventData stays raw JSON; its reading depends on type.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.JsonObject;

/** One event of a session's queue: its kind (im, typing, presence, webrtcMsg, ...) and data. */
public class Event {
    public String type;
    public JsonObject eventData;

    @Override
    public String toString() {
        return type + ':' + eventData;
    }
}
