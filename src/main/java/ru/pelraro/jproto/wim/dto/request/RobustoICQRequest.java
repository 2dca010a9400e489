/*
 * Base for the JSON-over-form calls to the rapi host. Subclasses supply getMethodName and
 * writeParams. buildBody wraps them in an object with method, reqId, the session's authToken and
 * icqAkes, and parseResponse passes the reply to the ResponseParser together with this request.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.http.ResponseParser;

public abstract class RobustoICQRequest<T extends RobustoResponse> extends WimRequest {
    protected String requestId;

    RobustoICQRequest(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Adds a geo object only when both coordinates are present. If either one is null, params gets
     * no geo key at all, so a half-set location is dropped.
     */
    protected static void putGeo(JsonObject params, Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", latitude);
            geo.addProperty("lon", longitude);
            params.add("geo", geo);
        }
    }

    @Override
    public String getUrl(WimNetwork network) {
        return "https://rapi.messenger.example";
    }

    @Override
    public final WimResponse parseResponse(ResponseParser parser, Reader reader) {
        return parser.parse(reader, this);
    }

    public abstract void writeParams(JsonObject params);

    /**
     * The order matters here: the envelope fields are written first, then writeParams fills a
     * fresh params object, which is added as the last key.
     */
    @Override
    public RequestBody buildBody(WimNetwork network) {
        JsonObject request = new JsonObject();
        request.addProperty("method", getMethodName());
        request.addProperty("reqId", this.requestId);
        // The token is read from the live session, so network.sessionInfo must already hold a
        // token when the body is built.
        request.addProperty("authToken", network.sessionInfo.token);
        request.addProperty("icqAkes", defaultSessionKey);
        JsonObject params = new JsonObject();
        writeParams(params);
        request.add("params", params);
        return new FormEncodedBody(request.toString());
    }

    public abstract String getMethodName();
}
