/*
 * Builds a getSnapIgnore call with no parameters of its own. writeParams leaves the params object
 * as it receives it, and only the method name distinguishes the call.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetSnapIgnoreResponse;

public class GetSnapIgnoreRequest extends RobustoRequest<GetSnapIgnoreResponse> {

    public GetSnapIgnoreRequest(String requestId, String token, long clientId) {
        super(requestId, token, clientId);
    }

    @Override
    public final void writeParams(JsonObject params) {

    }

    @Override
    public final String getMethodName() {
        return "getSnapIgnore";
    }
}
