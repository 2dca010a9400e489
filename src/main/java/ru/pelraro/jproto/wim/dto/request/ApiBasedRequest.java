/*
 * Base for WIM calls whose URL is the environment's base URL plus a method path. The aimsid
 * parameter is filled in by getUrl, so getUrl must run before the fields are encoded.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * A WIM API method at base URL + methodPath, posted with the request's fields and the session's
 * aimsid.
 */
public abstract class ApiBasedRequest<TResponse extends WimResponse> extends WimPostRequestBase<TResponse> {

    /**
     * Transient, so RequestConfig.serialize leaves the path out of the parameters.
     */
    private final transient String methodPath;

    @SerializedAlias("aimsid")
    private String aimsid;

    protected ApiBasedRequest(String methodPath) {
        this.methodPath = methodPath;
    }

    @Override
    public String getUrl(WimNetwork network) {
        // Copies the session's aimsid as a side effect; until this runs the field is null, and
        // RequestConfig leaves null fields out.
        aimsid = network.aimsid;
        return network.getBaseUrl() + methodPath;
    }
}
