/*
 * Builds the Robusto setDlgStateWim call, which marks a dialog with one contact as read up to
 * lastRead.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class SetDlgStateRequest extends RobustoRequest<RobustoResponse> {
    private final String contactId;
    private final long lastRead;

    /**
     * In this constructor, contactId and lastRead come before token and clientId, unlike the other
     * Robusto requests here.
     */
    public SetDlgStateRequest(String requestId, String contactId, long lastRead, String token, long clientId) {
        super(requestId, token, clientId);
        this.contactId = contactId;
        this.lastRead = lastRead;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", this.contactId);
        params.addProperty("lastRead", this.lastRead);
    }

    @Override
    public final String getMethodName() {
        return "setDlgStateWim";
    }
}
