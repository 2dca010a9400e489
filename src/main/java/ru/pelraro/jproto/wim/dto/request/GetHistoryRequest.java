/*
 * Builds a getHistory call that pages through a contact's messages starting at fromMsgId, with a
 * count and an optional upper bound. It also sends a patch version, the session id and the current
 * language.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetHistoryResponse;
import ru.pelraro.toolkit.Util;

public class GetHistoryRequest extends RobustoRequest<GetHistoryResponse> {

    private final String contactId;
    private final long fromMsgId;
    private final long tillMsgId;
    private final int count;
    private String patchVersion;
    private String aimsid;

    public GetHistoryRequest(String requestId, String token, long clientId,
                             String aimsid, String contactId, long fromMsgId,
                             int count, long tillMsgId, String patchVersion) {
        super(requestId, token, clientId);
        this.aimsid = aimsid;
        this.contactId = contactId;
        this.fromMsgId = fromMsgId;
        this.count = count;
        this.tillMsgId = tillMsgId;
        this.patchVersion = patchVersion;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", contactId);
        params.addProperty("fromMsgId", fromMsgId);
        params.addProperty("count", count);
        // A value of zero means no bound, so the key is omitted; any other value, such as 1200, is
        // sent as tillMsgId.
        if (tillMsgId != 0) {
            params.addProperty("tillMsgId", tillMsgId);
        }
        // A null or empty version falls back to init: null and "" both send init, while "5" sends
        // 5.
        params.addProperty("patchVersion", patchVersion != null && !patchVersion.isEmpty() ? patchVersion : "init");
        params.addProperty("aimSid", aimsid);
        // The language is read from Util when the params are written, not when the request is
        // built.
        params.addProperty("lang", Util.getLanguage());
    }

    @Override
    public final String getMethodName() {
        return "getHistory";
    }
}
