/*
 * Base for Robusto calls that work on an existing client. The token and clientId are kept from the
 * constructor and sent in a body that subclasses can't change.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public abstract class RobustoRequest<T extends RobustoResponse> extends RobustoICQRequest<T> {
    private long clientId;
    private final String token;

    public RobustoRequest(String requestId, String token, long clientId) {
        super(requestId);
        this.token = token;
        this.clientId = clientId;
    }

    @Override
    public final RequestBody buildBody(WimNetwork network) {
        JsonObject request = new JsonObject();
        request.addProperty("method", getMethodName());
        request.addProperty("reqId", this.requestId);
        request.addProperty("authToken", this.token);
        request.addProperty("clientId", this.clientId);
        JsonObject params = new JsonObject();
        writeParams(params);
        request.add("params", params);
        return new FormEncodedBody(request.toString());
    }
}
