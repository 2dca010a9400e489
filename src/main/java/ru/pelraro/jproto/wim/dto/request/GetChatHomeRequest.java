/*
 * Builds a getChatHome call from an optional location, a member limit and an optional country
 * code. writeParams hands the coordinates to the base class's putGeo and adds the remaining
 * values.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatHomeResponse;

public class GetChatHomeRequest extends RobustoRequest<GetChatHomeResponse> {

    private final Double lat;
    private final Double lon;
    private final int memberLimit;
    private final String countryCode;

    public GetChatHomeRequest(String requestId, String token, long clientId, Double lat, Double lon, int memberLowerLimit, String countryCode) {
        super(requestId, token, clientId);
        this.lat = lat;
        this.lon = lon;
        // The constructor's memberLowerLimit argument is stored here and sent under the key
        // memberLimit.
        this.memberLimit = memberLowerLimit;
        this.countryCode = countryCode;
    }

    @Override
    public final void writeParams(JsonObject params) {
        putGeo(params, lat, lon);
        params.addProperty("memberLimit", memberLimit);
        // A null country code leaves the country key out entirely.
        if (countryCode != null) {
            params.addProperty("country", countryCode);
        }
    }

    @Override
    public final String getMethodName() {
        return "getChatHome";
    }
}
