/*
 * Describes a buddylist/hideChat call that sends a contact id and a last message id for hiding
 * that chat.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

public class HideChatRequest extends ApiBasedRequest<WimResponse> {

    private String buddy;
    private long lastMsgId;

    public HideChatRequest(String buddy, long lastMsgId) {
        super("buddylist/hideChat");
        this.buddy = buddy;
        this.lastMsgId = lastMsgId;
    }
}
