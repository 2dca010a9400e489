/*
 * Builds the Robusto reportAbuse call against one screen name. Each call carries a context and a
 * reason, written into params by writeParams and wrapped by RobustoRequest into the request body.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.AbuseContext;
import ru.pelraro.jproto.wim.dto.AbuseReason;
import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ReportAbuseRequest extends RobustoRequest<RobustoResponse> {
    private final AbuseContext context;
    private final AbuseReason reason;
    private String screenName;

    public ReportAbuseRequest(String requestId, String token, long clientId, String screenName, AbuseContext abuseContext, AbuseReason abuseReason) {
        super(requestId, token, clientId);
        this.screenName = screenName;
        this.context = abuseContext;
        this.reason = abuseReason;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", this.screenName);
        // Both enums are sent by constant name, so renaming an AbuseContext or AbuseReason
        // constant changes the value the server receives. A null context or reason throws a
        // NullPointerException here.
        params.addProperty("context", this.context.name());
        params.addProperty("reason", this.reason.name());
    }

    @Override
    public final String getMethodName() {
        return "reportAbuse";
    }
}
