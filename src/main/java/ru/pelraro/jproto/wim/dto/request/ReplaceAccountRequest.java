/*
 * Builds the signed form body for the smsreg replaceAccount call. The body pairs the current
 * session with a static account's token and session key. buildBody reads the current token and
 * session key from network.sessionInfo and the signer from the environment's RequestConfig. It
 * then nests one signed query inside a second one, so both keys must be available when the body is
 * built.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.SessionInfo;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.ReplaceAccountResponse;
import ru.pelraro.jproto.wim.protocol.RequestConfig;
import ru.pelraro.toolkit.Util;

public class ReplaceAccountRequest extends WimRequest<ReplaceAccountResponse> {
    /**
     * Encoded once per class; it is the URL part of the inner signature base.
     */
    private static final transient String replaceAccountUrl = Util.encode("http://www.messenger.example/replaceAccount");
    private final String staticAccountSessionKey;
    private final String staticAccountToken;
    private final long timeStamp;

    public ReplaceAccountRequest(String staticAccountToken, String staticAccountSessionKey, long timeStamp) {
        this.staticAccountToken = staticAccountToken;
        this.staticAccountSessionKey = staticAccountSessionKey;
        this.timeStamp = timeStamp;
    }

    @Override
    public final String getUrl(WimNetwork network) {
        return "https://www.messenger.example/smsreg/replaceAccount.php";
    }

    @Override
    public final RequestBody buildBody(WimNetwork network) {
        RequestConfig requestConfig = network.environment.getRequestConfig();
        SessionInfo sessionInfo = network.sessionInfo;
        String encodedToken = Util.encode(sessionInfo.token);
        String sessionKey = sessionInfo.sessionKey;
        String encodedStaticToken = Util.encode(this.staticAccountToken);
        String encodedKey = Util.encode(defaultSessionKey);
        // The current account's query is signed with its session key and embedded into
        // a second query that is signed with the static account's session key.
        String query = "a=" + encodedToken + "&k=" + encodedKey + "&ts=" + this.timeStamp;
        // The signature base is the method, the encoded URL and the encoded query, joined by '&'.
        // It is signed with the current session key and covers only the query, not the sig_sha256
        // added on the next line.
        String signature = requestConfig.sign("POST&" + replaceAccountUrl + '&' + Util.encode(query), sessionKey);
        query = query + "&sig_sha256=" + Util.encode(signature);
        // The whole signed inner URL is encoded once more, so it can sit as the single value of
        // fromUinSignedUrl.
        String signedUrl = Util.encode("http://www.messenger.example/replaceAccount?" + query);
        // The outer query uses timeStamp for both r and ts. Its keys must stay exactly as written,
        // because the outer signature is computed over this exact string.
        query = "a=" + encodedStaticToken + "&f=json&fromUinSignedUrl=" + signedUrl + "&k=" + encodedKey + "&r=" + this.timeStamp + "&ts=" + this.timeStamp;
        // The outer signature uses the static account's session key and the same endpoint URL that
        // getUrl returns, so the two copies of the URL must match.
        String outerSignature = requestConfig.sign("POST&" + Util.encode("https://www.messenger.example/smsreg/replaceAccount.php") + '&' + Util.encode(query), this.staticAccountSessionKey);
        return new FormEncodedBody(query + "&sig_sha256=" + Util.encode(outerSignature));
    }
}
