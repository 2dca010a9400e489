/*
 * Builds a delSnaps call that removes a batch of snaps. writeParams turns the stored id list into
 * a JSON array under snapIds, keeping the list's order and any duplicates.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.RobustoResponse;

public class DeleteSnapsRequest extends RobustoRequest<RobustoResponse> {

    private final List<Long> snapIds;

    public DeleteSnapsRequest(String requestId, String token, long clientId, List<Long> snapIds) {
        super(requestId, token, clientId);
        this.snapIds = snapIds;
    }

    @Override
    public final void writeParams(JsonObject params) {
        // An empty list still produces an empty array; the snapIds key is never left out.
        JsonArray ids = new JsonArray();
        for (Long snapId : snapIds) {
            // null ids are written as JSON null
            ids.add(snapId);
        }
        params.add("snapIds", ids);
    }

    @Override
    public final String getMethodName() {
        return "delSnaps";
    }
}
