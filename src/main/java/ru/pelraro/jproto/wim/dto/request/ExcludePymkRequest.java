/*
 * Describes an excludePymk call that sends sn and stamp as params. The constructor takes only a
 * request id, and getUrl supplies the target address itself.
 */
package ru.pelraro.jproto.wim.dto.request;

import com.google.gson.JsonObject;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.ExcludePymkResponse;

public class ExcludePymkRequest extends RobustoICQRequest<ExcludePymkResponse> {

    private String sn;
    private String stamp;

    public ExcludePymkRequest(String sn, String stamp, String requestId) {
        super(requestId);
        this.sn = sn;
        this.stamp = stamp;
    }

    /**
     * Ignores network and always returns the same fixed address.
     */
    @Override
    public final String getUrl(WimNetwork network) {
        return "https://suggestions.example";
    }

    @Override
    public final void writeParams(JsonObject params) {
        // Either value is written as JSON null when it is null; neither key is ever left out.
        params.addProperty("sn", sn);
        params.addProperty("stamp", stamp);
    }

    @Override
    public final String getMethodName() {
        return "excludePymk";
    }
}
