/*
 * Builds the Robusto joinChatAlpha call for a chat given by its stamp. An optional expoType and
 * age may be added. RobustoRequest builds the body around the keys that writeParams adds.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class PublicChatJoinRequest extends RobustoRequest<RobustoResponse> {
    private final Integer age;
    private final String expoType;
    private final String stamp;

    public PublicChatJoinRequest(String requestId, String token, long clientId, String stamp, String expoType, Integer age) {
        super(requestId, token, clientId);
        this.stamp = stamp;
        this.expoType = expoType;
        this.age = age;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("stamp", this.stamp);
        // Both expoType and age are optional. A null value leaves its key out of params, so the
        // server gets no JSON null.
        if (this.expoType != null) {
            params.addProperty("expoType", this.expoType);
        }
        if (this.age != null) {
            params.addProperty("age", this.age);
        }
    }

    @Override
    public final String getMethodName() {
        return "joinChatAlpha";
    }
}
