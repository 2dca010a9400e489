package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.SnapHistoryStateResponse;

/**
 * Builds the Robusto singleSnapViewed call for one contact and snap, and reads the reply as a
 * SnapHistoryStateResponse.
 */
public class SingleSnapViewedRequest extends RobustoRequest<SnapHistoryStateResponse> {
    private final String contactId;
    private final long snapId;

    public SingleSnapViewedRequest(String requestId, String token, long clientId, String contactId, long snapId) {
        super(requestId, token, clientId);
        this.contactId = contactId;
        this.snapId = snapId;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // The contact id goes out as sn, and the snap id as a number.
        params.addProperty("sn", this.contactId);
        params.addProperty("snapId", this.snapId);
    }

    @Override
    public final String getMethodName() {
        return "singleSnapViewed";
    }
}
