package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapIgnoreResponse;

public class GetSnapIgnoreRequest extends RobustoRequest<GetSnapIgnoreResponse> {

    public GetSnapIgnoreRequest(String serverUrl, String token, long reqId) {
        super(serverUrl, token, reqId);
    }

    /**
     * The call takes no parameters, so nothing is added to params.
     */
    @Override
    public final void writeParams(JsonObject params) {

    }

    @Override
    public final String getMethodName() {
        return "getSnapIgnore";
    }
}
