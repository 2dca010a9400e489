/*
 * Holds one account's WIM session and signs request URLs with it. The constructor calls attach on
 * the shared WimProtocol, which creates the RequestConfig that later signs with sessionInfo's
 * session key, and only then creates the profile. signUrl adds the token and a timestamp to the
 * query and passes base and query to RequestConfig.signParams.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.wim.protocol.RequestConfig;
import ru.pelraro.toolkit.Util;

/**
 * One account's session with the WIM API: aimsid, credentials, the environment and the profile
 * state that requests read while they build their URL and body.
 */
public class WimNetwork {

    public enum NetworkType {
        FACEBOOK,
        ODNOKLASSNIKI,
        GOOGLE_TALK
    }

    /**
     * Read by ApiBasedRequest.getUrl each time a request builds its URL, so a new aimsid reaches
     * the next request without rebuilding anything.
     */
    public volatile String aimsid;
    public volatile String fetchBaseURL;
    public final SessionInfo sessionInfo = new SessionInfo();
    public final WimProtocol environment;
    /** The same environment, seen as the builder of request parameters. */
    public final WimProtocol context;
    public final WimProfile profile;

    public WimNetwork(WimProtocol protocol) {
        environment = protocol;
        context = protocol;
        protocol.attach(this);
        profile = new WimProfile(this);
    }

    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    /**
     * Adds the token and the time to the URL's query and signs it for the given method.
     */
    public String signUrl(String url, RequestConfig.HttpMethod method) {
        int q = url.indexOf('?');
        String base = q < 0 ? url : url.substring(0, q);
        String query = (q < 0 ? "" : url.substring(q + 1))
                + "&a=" + Util.encode(sessionInfo.token) + "&ts=" + System.currentTimeMillis() / 1000;
        return base + '?' + environment.getRequestConfig().signParams(method, base, query);
    }
}
