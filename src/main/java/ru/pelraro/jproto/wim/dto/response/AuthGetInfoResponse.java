/*
 * Holds a host time, a token aliased as "a" and a private session key, and is tagged with
 * FieldMapping over "data" and "token".
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.annotation.FieldMapping;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

@FieldMapping({ "data", "token" })
public class AuthGetInfoResponse extends WimResponse
{
    public long hostTime;
    @SerializedAlias("a")
    public String token;

    private String sessionKey;
}
