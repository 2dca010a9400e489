/*
 * Builds a getUserSnaps call for one user. The public constructor delegates to a private one,
 * passing 0 and -1 as markers for "no starting snap" and "no count".
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.dto.response.GetUserSnapsResponse;

public class GetUserSnapsRequest extends RobustoRequest<GetUserSnapsResponse> {

    private final long fromSnapId;
    private final int count;

    public final String sn;

    public GetUserSnapsRequest(String requestId, String token, long clientId, String targetSn) {
        this(requestId, token, clientId, targetSn, 0, -1);
    }

    private GetUserSnapsRequest(String requestId, String token, long clientId, String sn, long fromSnapId, int count) {
        super(requestId, token, clientId);
        this.sn = sn;
        this.fromSnapId = fromSnapId;
        this.count = count;
    }

    @Override
    public final void writeParams(JsonObject params) {
        params.addProperty("sn", sn);
        // With the public constructor both checks fail, so only sn is sent. The marker values 0
        // and -1 are never written.
        if (fromSnapId != 0) {
            params.addProperty("fromSnapId", fromSnapId);
        }
        if (count != -1) {
            params.addProperty("count", count);
        }
    }

    @Override
    public final String getMethodName() {
        return "getUserSnaps";
    }
}
