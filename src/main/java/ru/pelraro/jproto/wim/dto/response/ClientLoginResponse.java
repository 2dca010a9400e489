/*
 * Login result carrying host time, session secret and a token that Gson's SerializedName maps from
 * the JSON key "a", along with a private login id, expiry and display name. toString extends the
 * parent's text with every one of these fields.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.jproto.wim.annotation.FieldMapping;

@FieldMapping({ "token", "userData->attributes" })
public class ClientLoginResponse extends WimResponse
{
    public long hostTime;
    public String sessionSecret;
    private String loginId;
    private long expiresIn;

    @SerializedName("a")
    public String token;
    private String displayName;

    @Override
    public String toString()
    {
        // Starts from super.toString() so the inherited WimResponse text comes first, then appends
        // ", name=value" pairs; string values are quoted, so a null one prints as 'null'.
        final StringBuilder sb = new StringBuilder().append(super.toString());
        sb.append(", loginId='").append(loginId).append('\'');
        sb.append(", hostTime=").append(hostTime);
        sb.append(", sessionSecret='").append(sessionSecret).append('\'');
        sb.append(", expiresIn=").append(expiresIn);
        sb.append(", token='").append(token).append('\'');
        sb.append(", displayName='").append(displayName).append('\'');
        return sb.toString();
    }
}
