/*
 * Phone login result with private host time, a token aliased as "a", login id, expiry, session key
 * and new-user and auto-created flags.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.annotation.FieldMapping;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

@FieldMapping({ "data", "token" })
public class LoginPhoneResponse extends WimResponse
{
    private long    hostTime;
    @SerializedAlias("a")
    private String token;

    private String  loginId;
    private long    expiresIn;
    private String  sessionKey;
    private boolean newUser;

    private boolean autoCreated;
}
