/*
 * Describes an im/setTyping call. It carries the contact's uin, sent as t, and one of the four
 * typing states.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetTypingResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class SetTypingRequest extends ApiBasedRequest<SetTypingResponse> {
    private Typing typingStatus;
    @SerializedAlias("t")
    private String uin;

    public enum Typing {
        none,
        looking,
        typing,
        typed
    }

    public SetTypingRequest(String uin, Typing typing) {
        super("im/setTyping");
        this.uin = uin;
        this.typingStatus = typing;
    }
}
