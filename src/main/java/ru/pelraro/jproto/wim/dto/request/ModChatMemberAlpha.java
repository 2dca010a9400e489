/*
 * Builds a Robusto call that sets one chat member's role. The constructor keeps the chat stamp,
 * member id and role, and the body built in RobustoRequest gets them through writeParams and names
 * the call through getMethodName.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class ModChatMemberAlpha extends RobustoRequest<RobustoResponse> {
    private final String contactId;
    private final String role;
    private final String stamp;

    public ModChatMemberAlpha(String requestId, String token, long clientId, String stamp, String contactId, String role) {
        super(requestId, token, clientId);
        this.stamp = stamp;
        this.contactId = contactId;
        this.role = role;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("stamp", this.stamp);
        // The contact id goes out under the key memberSn.
        params.addProperty("memberSn", this.contactId);
        params.addProperty("role", this.role);
    }

    @Override
    public final String getMethodName() {
        return "modChatMemberAlpha";
    }
}
