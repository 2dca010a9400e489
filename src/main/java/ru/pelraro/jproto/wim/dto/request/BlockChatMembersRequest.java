/*
 * Builds the params of the Robusto blockChatMembers call for one chat and a list of members.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

/**
 * Blocks members of the chat sn: params sn and members [{sn}].
 */
public class BlockChatMembersRequest extends RobustoRequest<RobustoResponse> {
    private final String sn;
    private final String[] targetSns;

    public BlockChatMembersRequest(String requestId, String token, long clientId, String sn, String[] targetSns) {
        super(requestId, token, clientId);
        this.sn = sn;
        this.targetSns = targetSns;
    }

    /**
     * Example: sn "c" and targets {"u1","u2"} give {"sn":"c","members":[{"sn":"u1"},{"sn":"u2"}]}.
     * An empty array gives an empty members list; a null array throws in the loop.
     */
    @Override
    public void writeParams(JsonObject params) {
        params.addProperty("sn", sn);
        JsonArray members = new JsonArray();
        for (String target : targetSns) {
            JsonObject member = new JsonObject();
            member.addProperty("sn", target);
            members.add(member);
        }
        params.add("members", members);
    }

    @Override
    public String getMethodName() {
        return "blockChatMembers";
    }
}
