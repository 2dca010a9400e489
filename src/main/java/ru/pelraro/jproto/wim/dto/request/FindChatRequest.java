/*
 * Builds a findChat search whose filters come from a FindChatRequestParams holder. writeParams
 * passes the coordinates to the base class's putGeo and adds query and tag.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.FindChatResponse;

public class FindChatRequest extends RobustoRequest<FindChatResponse> {

    private final FindChatRequestParams findChatRequestParams;

    public FindChatRequest(String requestId, String token, long clientId, FindChatRequestParams findChatRequestParams) {
        super(requestId, token, clientId);
        this.findChatRequestParams = findChatRequestParams;
    }

    @Override
    public final void writeParams(JsonObject params) {
        putGeo(params, findChatRequestParams.lat, findChatRequestParams.lng);
        params.addProperty("query", findChatRequestParams.query);
        params.addProperty("tag", findChatRequestParams.tag);
    }

    @Override
    public final String getMethodName() {
        return "findChat";
    }

    /**
     * Mutable holder with public fields that the caller fills before the request is written. The
     * coordinates may stay null, and a query or tag left unset is sent as JSON null.
     */
    public static class FindChatRequestParams {
        public Double lat;
        public Double lng;
        public String query;
        public String tag;
    }
}
