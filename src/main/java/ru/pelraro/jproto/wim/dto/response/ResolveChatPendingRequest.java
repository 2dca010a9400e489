/*
 * Builds the chatResolvePending call from a chat sn and a list of members, each marked approve or
 * not. The base RobustoRequest receives the request id, token and client id, and the response is
 * read as a RobustoResponse. writeParams fills the params object with "sn" and a "members" array
 * of objects holding sn and approve.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.request.RobustoRequest;

public class ResolveChatPendingRequest extends RobustoRequest<RobustoResponse>
{
    private final String sn;
    /**
     * The constructor replaces this empty default with its argument, so a null members list makes
     * writeParams throw NullPointerException when it loops.
     */
    private List<ResolvedPendingMember> members = Collections.emptyList();

    public ResolveChatPendingRequest(String requestId,
                                     String token,
                                     long clientId,
                                     String sn,
                                     List<ResolvedPendingMember> members)
    {
        super(requestId, token, clientId);
        this.sn = sn;
        this.members = members;
    }

    public static class ResolvedPendingMember
    {
        public final String sn;
        public final boolean approve;

        public ResolvedPendingMember(String sn, boolean approve)
        {
            this.sn = sn;
            this.approve = approve;
        }
    }

    @Override
    public final void writeParams(JsonObject params)
    {
        params.addProperty("sn", sn);
        JsonArray membersArray = new JsonArray();
        // Array order follows list order; for example [(a, true), (b, false)] gives members
        // [{"sn":"a","approve":true},{"sn":"b","approve":false}].
        for (ResolvedPendingMember member : members)
        {
            JsonObject membersItem = new JsonObject();
            membersItem.addProperty("sn", member.sn);
            membersItem.addProperty("approve", member.approve);
            membersArray.add(membersItem);
        }

        params.add("members", membersArray);
    }

    @Override
    public final String getMethodName()
    {
        return "chatResolvePending";
    }



}
