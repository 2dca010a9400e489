/*
 * Adds members to a chat through mchat/AddChat, sending the chat name as chat_name alongside the
 * base class's fields.
 */
package ru.pelraro.jproto.wim.dto.request;

public class InviteChatMembersRequest extends EditChatMembersBase {

    private final String chat_name;

    public InviteChatMembersRequest(String chatId, String chatName, String members, String requestId) {
        super("mchat/AddChat", chatId, members, requestId);
        this.chat_name = chatName;
    }
}
