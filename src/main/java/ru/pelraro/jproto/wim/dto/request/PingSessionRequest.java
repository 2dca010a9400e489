/*
 * Pings the current session by calling startSession again. The query string carries the network's
 * aimsid and the default session key, and the reply is parsed as a StartSessionResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;

public class PingSessionRequest extends WimRequest<StartSessionResponse> {
    @Override
    public final String getUrl(WimNetwork network) {
        return "https://api.messenger.example/aim/startSession?f=json&aimsid=" + network.aimsid + "&k=" + defaultSessionKey;
    }
}
