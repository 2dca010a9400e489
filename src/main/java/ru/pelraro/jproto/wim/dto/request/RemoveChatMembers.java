/*
 * Removes chat members through mchat/DelMembers. All other handling is done by
 * EditChatMembersBase.
 */
package ru.pelraro.jproto.wim.dto.request;

public class RemoveChatMembers extends EditChatMembersBase {
    public RemoveChatMembers(String chatId, String members, String requestId) {
        super("mchat/DelMembers", chatId, members, requestId);
    }
}
