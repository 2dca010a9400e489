/*
 * Builds a getPymk call that sends a fixed nToGet of 100 along with a tag and a location passed to
 * putGeo. getUrl ignores the network and returns a constant address.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.GetPymkResponse;

public class GetPymkRequest extends RobustoICQRequest<GetPymkResponse> {

    private static final int DEFAULT_N_TO_GET = 100;

    private final String tag;
    private final Double lat;
    private final Double lon;

    /**
     * Only a request id goes to the base class; no token or client id is taken here.
     */
    public GetPymkRequest(String tag, Double lat, Double lon, String requestId) {
        super(requestId);
        this.tag = tag;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public final String getUrl(WimNetwork network) {
        return "https://suggestions.example";
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("nToGet", DEFAULT_N_TO_GET);
        params.addProperty("tag", tag);
        putGeo(params, lat, lon);
    }

    @Override
    public final String getMethodName() {
        return "getPymk";
    }
}
