/*
 * Builds the event-fetch URL. On each call, getUrl reads the session id and a fresh request id
 * from the network. It then appends format, timeout, request id, peek and visibility flags to the
 * base URL given at construction.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;

public class FetchEventsRequest extends WimRequest<FetchEventsResponse> {
    private static final int CONNECTION_TIMEOUT = 15000;
    public static final int ADDITIONAL_TIMEOUT = 10000;
    public static final int TIMEOUT = 180000;
    public static final int SHORT_TIMEOUT = 500;

    private final String url;
    private final boolean peek;
    private final int timeout;

    public transient String aimSid;

    public long requestId;

    public FetchEventsRequest(String url) {
        this(url, TIMEOUT);
    }

    public FetchEventsRequest(String url, int timeout) {
        this.url = url;
        peek = false;
        this.timeout = timeout;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        aimSid = wimNetwork.aimsid;
        requestId = wimNetwork.profile.nextRequestId();
        // For example, timeout 180000 with request id 7 on a hidden profile yields
        // url&f=json&timeout=180000&r=7&peek=0&pn=1&hidden=1. Every call uses up a new request id.
        return url + "&f=json&timeout=" + timeout + "&r=" + requestId +  "&peek=" + (peek ? 1 : 0) + "&pn=1" + (wimNetwork.profile.isVisible() ? "" : "&hidden=1");
    }
}
