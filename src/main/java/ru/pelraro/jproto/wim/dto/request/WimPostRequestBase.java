package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.WimResponse;

/**
 * Base class for all requests using HttpPost method
 * A request parameters are saved in the request body
 * @param <TResponse> -- the response of the request
 */
public abstract class WimPostRequestBase<TResponse extends WimResponse> extends WimRequest<TResponse> {

    /**
     * The body is this request's own params, form-encoded and not signed.
     */
    @Override
    public RequestBody buildBody(WimNetwork wimNetwork) {
        return new FormEncodedBody(wimNetwork.context.getRequestBuilder().toQueryString(this));
    }
}
