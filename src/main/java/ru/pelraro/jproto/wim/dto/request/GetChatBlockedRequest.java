/*
 * Builds a getChatBlocked call that asks for the blocked list of one chat. The chat's screen name
 * is stored at construction, and writeParams writes it under the key sn.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.ChatBlockedResponse;

public class GetChatBlockedRequest extends RobustoRequest<ChatBlockedResponse> {

    private final String chatSn;

    public GetChatBlockedRequest(String requestId, String token, long clientId, String chatSn) {
        super(requestId, token, clientId);
        this.chatSn = chatSn;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", chatSn);
    }

    @Override
    public final String getMethodName() {
        return "getChatBlocked";
    }
}
