/*
 * Builds the Robusto addClient call, which registers a client by describing its user agent. Unlike
 * most Robusto requests, it gets the auth token through its constructor and replaces the whole
 * body: the result is JSON with method, reqId, authToken and params, wrapped in a form body.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.RobustoAddClientResponse;

public class RobustoAddClientRequest extends RobustoICQRequest<RobustoAddClientResponse> {
    private final int buildNumber;
    private final String token;
    private final String uaLabel;
    private final String version;

    public RobustoAddClientRequest(String requestId, String token, String uaLabel, int buildNumber, String version) {
        super(requestId);
        this.token = token;
        this.uaLabel = uaLabel;
        this.buildNumber = buildNumber;
        this.version = version;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // The ua object has os and app fixed, with label, build and version taken from the
        // constructor. It has the same layout as the one in RobustoModClientRequest.
        JsonObject userAgent = new JsonObject();
        userAgent.addProperty("os", "android");
        userAgent.addProperty("app", "icq");
        userAgent.addProperty("label", this.uaLabel);
        userAgent.addProperty("build", this.buildNumber);
        userAgent.addProperty("version", this.version);
        params.add("ua", userAgent);
    }

    /**
     * This overrides the RobustoICQRequest body. authToken comes from the constructor rather than
     * network.sessionInfo, and no icqAkes field is written, so the body can be built before a
     * session token exists in network.
     */
    @Override
    public final RequestBody buildBody(WimNetwork network) {
        JsonObject request = new JsonObject();
        request.addProperty("method", getMethodName());
        request.addProperty("reqId", this.requestId);
        request.addProperty("authToken", this.token);
        JsonObject params = new JsonObject();
        writeParams(params);
        request.add("params", params);
        return new FormEncodedBody(request.toString());
    }

    @Override
    public final String getMethodName() {
        return "addClient";
    }
}
