/*
 * Builds the URL that ends a session. getUrl first copies the network's current aimsid into the
 * field, then serializes this object into the query string. The id sent is therefore the one
 * current when getUrl is called, not when the request was created.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.EndSessionResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class EndSessionRequest extends WimRequest<EndSessionResponse> {

    @SerializedAlias("aimsid")
    private String aimsid;

    @Override
    public final String getUrl(WimNetwork network) {
        aimsid = network.aimsid;
        return network.getBaseUrl() + "aim/endSession?" + network.profile.getParamsSerializer().serialize(this);
    }
}
