/*
 * Builds the Robusto modClient call, which updates the client's user-agent description.
 * writeParams fills the ua object, and RobustoRequest adds the token, client id and request id
 * around it.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class RobustoModClientRequest extends RobustoRequest<RobustoResponse> {
    private final int buildNumber;
    private final String uaLabel;
    private final String version;

    public RobustoModClientRequest(String requestId, String token, long clientId, String uaLabel, int buildNumber, String version) {
        super(requestId, token, clientId);
        this.uaLabel = uaLabel;
        this.buildNumber = buildNumber;
        this.version = version;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // The ua object has os and app fixed, with the other three values taken from the
        // constructor. It has the same shape as the one in RobustoAddClientRequest.
        JsonObject userAgent = new JsonObject();
        userAgent.addProperty("os", "android");
        userAgent.addProperty("app", "icq");
        userAgent.addProperty("label", this.uaLabel);
        userAgent.addProperty("build", this.buildNumber);
        userAgent.addProperty("version", this.version);
        params.add("ua", userAgent);
    }

    @Override
    public final String getMethodName() {
        return "modClient";
    }
}
