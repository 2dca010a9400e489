package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.ChatMethodResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * Subclasses supply only the method path.
 */
public abstract class EditChatMembersBase extends ApiBasedRequest<ChatMethodResponse> {

    /**
     * chatStamp is stored as requestId under alias "r", and text becomes members.
     */
    public EditChatMembersBase(String methodName, String chatId, String text, String chatStamp) {
        super(methodName);
        this.requestId = chatStamp;
        this.chatId = chatId;
        this.members = text;
    }

    @SerializedAlias("r")
    private String requestId;

    @SerializedAlias("chat_id")
    private final String chatId;

    private final String members;
}
