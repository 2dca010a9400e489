/*
 * Builds a getPendingList call for one chat. It sends only the chat's screen name, under the key
 * sn, and expects a ChatPendingResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.ChatPendingResponse;

public class GetChatPendingRequest extends RobustoRequest<ChatPendingResponse> {

    private final String chatSn;

    public GetChatPendingRequest(String requestId, String token, long clientId, String chatSn) {
        super(requestId, token, clientId);
        this.chatSn = chatSn;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", chatSn);
    }

    @Override
    public final String getMethodName() {
        return "getPendingList";
    }
}
