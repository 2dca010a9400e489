/*
 * Logs in with a phone number, session id and token at a fixed smsreg URL, and sends the full
 * startSession parameter set in the same form. The constructor builds an inner StartSessionRequest
 * with a null token and the current time. buildBody serializes this object and the inner request
 * separately, then joins the two query strings with '&'. Unlike StartSessionRequest, the combined
 * query is sent without calling signQuery.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class StartSessionWithTokenRequest extends WimRequest<StartSessionWithTokenResponse> {

    private final String phone;
    private final String sessionId;

    @SerializedAlias("createAccount")
    private final int createAccount;
    private final String locale;
    private final String token;
    /**
     * This field is marked transient. buildBody writes the inner request's parameters as a second
     * query string, appended after this object's own parameters.
     */
    private final transient StartSessionRequest startSessionRequest;

    public StartSessionWithTokenRequest(
            String phone,
            String sessionId,
            String token,
            String deviceId,
            int buildNumber,
            String androidExtraPns,
            List<String> subscribedEvents,
            List<String> includePresenceFields,
            Capabilities myCaps) {
        // createAccount is fixed at 1 for every request built by this constructor.
        createAccount = 1;
        locale = Util.getLanguageCode();
        this.phone = phone;
        this.sessionId = sessionId;
        this.token = token;
        // The timestamp is taken at construction time, so a request that is built now and sent
        // later carries the earlier time.
        startSessionRequest = new StartSessionRequest(
                null,
                deviceId,
                buildNumber,
                androidExtraPns,
                subscribedEvents,
                includePresenceFields,
                myCaps,
                System.currentTimeMillis());
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://www.cyrevia.com/smsreg/loginWithSession.php";
    }

    @Override
    public final RequestBody buildBody(WimNetwork wimNetwork) {
        String queryString = wimNetwork.context.getRequestBuilder().toQueryString(this)
                + '&'
                + wimNetwork.context.getRequestBuilder().toQueryString(startSessionRequest);
        return new FormEncodedBody(queryString);
    }
}
