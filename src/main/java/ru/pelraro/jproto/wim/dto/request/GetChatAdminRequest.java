/*
 * Builds a getChatAdmins call for one chat. The given id is sent under the key sn, and the reply
 * is parsed as the same response type that getChatInfo uses.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;

public class GetChatAdminRequest extends RobustoRequest<GetChatInfoResponse> {

    private String id;

    public GetChatAdminRequest(String requestId, String token, long clientId, String id) {
        super(requestId, token, clientId);
        this.id = id;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", id);
    }

    @Override
    public final String getMethodName() {
        return "getChatAdmins";
    }
}
