/*
 * Builds a getSnapViewers call for one snap. writeParams sends the snap id and the limit exactly
 * as given, with no range check, so a zero or negative limit is sent unchanged.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapViewersResponse;

public class GetSnapViewersRequest extends RobustoRequest<GetSnapViewersResponse> {

    private final long snapId;
    private final int limit;

    public GetSnapViewersRequest(String requestId, String token, long clientId, long snapId, int limit) {
        super(requestId, token, clientId);
        this.snapId = snapId;
        this.limit = limit;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("snapId", snapId);
        params.addProperty("limit", limit);
    }

    @Override
    public final String getMethodName() {
        return "getSnapViewers";
    }
}
