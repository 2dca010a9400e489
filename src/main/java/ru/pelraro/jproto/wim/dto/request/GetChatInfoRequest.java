/*
 * Builds a getChatInfo call that names the chat either by stamp or by screen name, with an
 * optional member limit.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse;

public class GetChatInfoRequest extends RobustoRequest<GetChatInfoResponse> {

    private final String stamp;
    private final String sn;
    private final Integer memberLimit;

    public GetChatInfoRequest(String requestId, String token, long clientId, String stamp, String sn, Integer memberLimit) {
        super(requestId, token, clientId);
        this.stamp = stamp;
        this.sn = sn;
        this.memberLimit = memberLimit;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // The stamp takes priority: if both are set, only stamp is sent. sn is sent only when
        // stamp is null, and then even if sn is null too.
        if (stamp != null) {
            params.addProperty("stamp", stamp);
        } else {
            params.addProperty("sn", sn);
        }
        if (memberLimit != null) {
            params.addProperty("memberLimit", memberLimit);
        }
    }

    @Override
    public final String getMethodName() {
        return "getChatInfo";
    }
}
