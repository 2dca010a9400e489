package ru.pelraro.jproto.wim.dto.request;

/**
 * Sends the same params as BlockChatMembersRequest; only the method name differs.
 */
public class UnblockChatMembersRequest extends BlockChatMembersRequest {

    public UnblockChatMembersRequest(String token, String key, long reqId, String sn, String[] targetSns) {
        super(token, key, reqId, sn, targetSns);
    }

    @Override
    public final String getMethodName() {
        return "unblockChatMembers";
    }
}
