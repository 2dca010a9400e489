/*
 * Builds the genToken call as a signed form body. buildBody has RequestConfig encode this object's
 * fields into a query, then sign it for POST. parseResponse hands the parsing to the
 * ResponseParser, passing this request along.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.jproto.wim.protocol.RequestConfig;
import ru.pelraro.jproto.wim.http.ResponseParser;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class RobustoGenTokenRequest extends WimRequest {
    // Serialized under its field name as the "k" parameter.
    private final String k = defaultSessionKey;
    @SerializedAlias("ts")
    private final long timeStamp;
    @SerializedAlias("a")
    private final String token;

    public RobustoGenTokenRequest(String token, long timeStamp) {
        this.token = token;
        this.timeStamp = timeStamp;
    }

    @Override
    public final String getUrl(WimNetwork network) {
        return "https://rapi.messenger.example/genToken";
    }

    @Override
    public final WimResponse parseResponse(ResponseParser parser, Reader reader) {
        return parser.parse(reader, this);
    }

    @Override
    public final RequestBody buildBody(WimNetwork network) {
        RequestConfig requestConfig = network.environment.getRequestConfig();
        // Encodes this object's annotated fields, including token, timeStamp and the default key
        // k.
        String params = requestConfig.encodeParams(this);
        // The URL signed here must stay the same as the one getUrl returns, because the signature
        // covers the URL.
        return new FormEncodedBody(requestConfig.signParams(RequestConfig.HttpMethod.POST, "https://rapi.messenger.example/genToken", params));
    }
}
