/*
 * Describes a call to the buddylist/Mute endpoint that carries one buddy id and the eternal flag
 * as its fields.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

public class MuteBuddyRequest extends ApiBasedRequest<WimResponse> {
    private String buddy;
    private boolean eternal;

    public MuteBuddyRequest(String buddy, boolean eternal) {
        super("buddylist/Mute");
        this.buddy = buddy;
        this.eternal = eternal;
    }
}
