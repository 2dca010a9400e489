/*
 * Builds the Robusto "snapViewed" call, which sends the contact id under "sn" and the snap id
 * under "snapId"; its reply is read as a SnapHistoryStateResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.SnapHistoryStateResponse;

public class SnapViewedRequest
        extends RobustoRequest<SnapHistoryStateResponse> {

    private final String contactId;
    private final long snapId;

    public SnapViewedRequest(String requestId, String token, long clientId, String sn, long snapId) {
        super(requestId, token, clientId);
        // The constructor argument sn is stored as contactId and written back under the same "sn"
        // key in writeParams.
        contactId = sn;
        this.snapId = snapId;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", contactId);
        params.addProperty("snapId", snapId);
    }

    @Override
    public final String getMethodName() {
        return "snapViewed";
    }
}
