/*
 * Success means the reply body was kept; statusCode plays no part here.
 */
package ru.pelraro.jproto.wim.dto.response;

/** The VoIP server's reply, kept as text for the VoIP engine. */
public class VoIPResponse extends WimResponse {
    public String responseBody;

    public VoIPResponse() {
    }

    @Override
    public boolean isSuccess() {
        return responseBody != null;
    }
}
