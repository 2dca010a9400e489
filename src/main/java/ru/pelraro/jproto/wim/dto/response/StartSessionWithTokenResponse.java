/*
 * The token is read from member "a" through the alias that ResponseParser's naming strategy
 * honours.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/** A session started by phone login, with the account's new credentials. */
public class StartSessionWithTokenResponse extends StartSessionResponse {
    @SerializedAlias("a")
    public String token;
    public String sessionKey;
}
