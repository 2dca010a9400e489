/*
 * Builds a delMsg call that removes one message, identified by msgId, from the chat or contact
 * named by screenName. The constructor passes the request id, token and client id to the base
 * class and keeps the other three values. writeParams later copies them into the params object
 * under sn, msgId and shared.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DeleteChatMessageRequest extends RobustoRequest<RobustoResponse> {

    private final String screenName;
    private final long msgId;
    private final boolean shared;

    public DeleteChatMessageRequest(String requestId, String token, long clientId, String screenName, long msgId, boolean shared) {
        super(requestId, token, clientId);
        this.screenName = screenName;
        this.msgId = msgId;
        this.shared = shared;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", screenName);
        params.addProperty("msgId", msgId);
        params.addProperty("shared", shared);
    }

    @Override
    public final String getMethodName() {
        return "delMsg";
    }
}
