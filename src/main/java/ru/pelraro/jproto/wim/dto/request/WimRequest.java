/*
 * Base of the JSON API requests. Subclasses supply getUrl and may override buildBody, which
 * returns null by default. Parsing falls back to the shared ResponseParser. The aliased
 * RESPONSE_FORMAT field gives every instance an "f" parameter set to "json".
 */
package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;
import java.io.Reader;

import okhttp3.Call;
import okhttp3.RequestBody;

import ru.pelraro.jproto.base.BaseRequest;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.http.ResponseParser;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * A base class of the JSON API's requests.
 */
public abstract class WimRequest<TResponse extends WimResponse>
        extends BaseRequest<TResponse> {

    /**
     * This shared key is static and starts as null. StartSessionRequest copies it when each
     * instance is constructed.
     */
    public static transient String defaultSessionKey = null;

    @SerializedAlias("f")
    protected final String RESPONSE_FORMAT = "json";

    /**
     * volatile, so a Call stored by one thread is visible to other threads that read it.
     */
    public transient volatile Call call;

    protected WimRequest() {
    }

    /**
     * A null return means the request carries no body.
     */
    public RequestBody buildBody(WimNetwork network) {
        return null;
    }

    public abstract String getUrl(WimNetwork network);

    public TResponse parseResponse(ResponseParser responseParser, Reader reader)
            throws IOException {
        return responseParser.parse(reader, this);
    }
}
