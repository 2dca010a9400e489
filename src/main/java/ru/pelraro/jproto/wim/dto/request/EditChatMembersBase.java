/*
 * Shared base for chat-membership calls. A subclass passes its own method path, and this class
 * holds the chat id, member string and request id that go with that call.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public abstract class EditChatMembersBase extends ApiBasedRequest<ChatMethodResponse> {

    /**
     * requestId is sent under alias "r".
     */
    public EditChatMembersBase(String methodName, String chatId, String members, String requestId) {
        super(methodName);
        this.requestId = requestId;
        this.chatId = chatId;
        this.members = members;
    }

    @SerializedAlias("r")
    private String requestId;

    @SerializedAlias("chat_id")
    private final String chatId;

    /**
     * Kept exactly as the caller formats it; nothing here splits or checks the string.
     */
    private final String members;
}
