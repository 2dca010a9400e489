/*
 * Carries a ready-made query string for one VoIP signalling step and returns the raw reply text.
 * Each factory tags the body with a Type. getUrl sends Allocate to webrtc/alloc, signed for GET,
 * and sends every other type to voip/webrtcMsg with the session aimsid. parseResponse skips the
 * shared parser and copies the whole response into a VoIPResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;
import java.io.Reader;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.protocol.RequestConfig;
import ru.pelraro.jproto.wim.http.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.VoIPResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.Util;

public class VoIPRequest extends WimRequest {

    protected enum Type {
        Allocate,
        FetchUrl,
        Invite,
        Accept,
        Decline,
        Json,
        Keepalive
    }

    private final Type requestType;
    /**
     * The body is appended to the URL verbatim after "f=json&" with no encoding here, so callers
     * must pass an already encoded query.
     */
    private String requestBody;

    private VoIPRequest(Type type, String requestBody) {
        this.requestType = type;
        this.requestBody = requestBody;
    }

    public static VoIPRequest newAllocate(String requestBody) {
        return new VoIPRequest(Type.Allocate, requestBody);
    }

    public static VoIPRequest newInvite(String requestBody) {
        return new VoIPRequest(Type.Invite, requestBody);
    }

    public static VoIPRequest newJson(String requestBody) {
        return new VoIPRequest(Type.Json, requestBody);
    }

    public static VoIPRequest newAccept(String requestBody) {
        return new VoIPRequest(Type.Accept, requestBody);
    }

    public static VoIPRequest newDecline(String requestBody) {
        return new VoIPRequest(Type.Decline, requestBody);
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        // For requestBody "x=1", the URL becomes base + "webrtc/alloc?f=json&x=1", which is then
        // signed.
        if (requestType == Type.Allocate)
            return wimNetwork.signUrl(wimNetwork.getBaseUrl() + "webrtc/alloc?f=json&" + requestBody, RequestConfig.HttpMethod.GET);
        return wimNetwork.getBaseUrl() + "voip/webrtcMsg?aimsid=" + wimNetwork.aimsid + "&f=json&" + requestBody;
    }

    @Override
    public final WimResponse parseResponse(ResponseParser parser, Reader reader) throws IOException {
        VoIPResponse response = new VoIPResponse();
        response.responseBody = Util.readFully(reader);
        return response;
    }
}
