/*
 * Reuses BlockChatMembersRequest's constructor and whatever parameters it writes, and changes only
 * the method name to "unblockChatMembers".
 */
package ru.pelraro.jproto.wim.dto.request;

public class UnblockChatMembersRequest extends BlockChatMembersRequest {

    public UnblockChatMembersRequest(String requestId, String token, long clientId, String sn, String[] targetSns) {
        super(requestId, token, clientId, sn, targetSns);
    }

    @Override
    public final String getMethodName() {
        return "unblockChatMembers";
    }
}
