/*
 * Describes the parameters of the startSession login and sends them as a signed form POST to a
 * fixed URL. The constructor fixes every value at creation: capabilities are turned into strings,
 * the language code is read, and the shared default session key is copied. buildBody passes the
 * whole object to the context's request builder for query-string conversion, where SerializedAlias
 * renames timeStamp to "ts" and token to "a". It then signs the resulting query for POST and wraps
 * it as a form-encoded body.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.protocol.RequestConfig;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class StartSessionRequest extends WimRequest<StartSessionResponse> {

    private String assertCaps;
    private String interestCaps;

    private final String clientName = "Android Agent";
    private final String clientVersion = "v0.01";
    /**
     * The static defaultSessionKey is copied when the object is constructed, so it must be set
     * beforehand; later changes to it do not reach requests that already exist.
     */
    private final String k = defaultSessionKey;
    private final String deviceId;
    private final String androidExtraPns;

    private final int rawMsg = 0;
    private final int mobile = 1;
    private final long sessionTimeout = 31536000L;
    private final int buildNumber;
    private final int minimizeResponse = 0;

    private final List<String> events;
    private final List<String> includePresenceFields;

    private final String imf = "plain";
    private final String view = "mobile";
    private final String language;

    @SerializedAlias("ts")
    final private long timeStamp;
    private final long pollTimeout = 30_000;
    private final boolean invisible = false;

    @SerializedAlias("a")
    private final String token;

    public StartSessionRequest(
            String token,
            String deviceId,
            int buildNumber,
            String androidExtraPns,
            List<String> subscribedEvents,
            List<String> includePresenceFields,
            Capabilities myCaps,
            long ts) {
        this.buildNumber = buildNumber;
        // The token may be null; StartSessionWithTokenRequest builds its inner request with a null
        // token.
        this.token = token;
        this.deviceId = deviceId;
        this.androidExtraPns = androidExtraPns;
        this.events = subscribedEvents;
        this.includePresenceFields = includePresenceFields;
        timeStamp = ts;
        // myCaps must be non-null, because both its asserted and its interested capability sets
        // are read here.
        assertCaps = Capabilities.capsToString(myCaps.assertedCaps);
        interestCaps = Capabilities.capsToString(myCaps.interestedCaps);
        language = Util.getLanguageCode();
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://api.icq.net/aim/startSession";
    }

    @Override
    public final RequestBody buildBody(WimNetwork wimNetwork) {
        String queryString = wimNetwork.context.getRequestBuilder().toQueryString(this);
        // The signature is computed over this literal URL, which repeats the one returned by
        // getUrl, so the two must change together.
        String signedQuery =
                wimNetwork.context.getRequestBuilder().signQuery(RequestConfig.HttpMethod.POST, "https://api.icq.net/aim/startSession", queryString);
        return new FormEncodedBody(signedQuery);
    }
}
