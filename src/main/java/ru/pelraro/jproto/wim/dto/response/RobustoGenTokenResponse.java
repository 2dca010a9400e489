/*
 * Robusto response carrying an auth token and timestamp, with named status codes 40001 to 40004 to
 * compare against getStatusCode.
 */
package ru.pelraro.jproto.wim.dto.response;

public class RobustoGenTokenResponse extends RobustoResponse
{
    public static final int ERROR_BAD_AKES = 40001;
    public static final int ERROR_ICQ_AUTH_EXPIRED = 40002;
    public static final int ERROR_BAD_SIGSHA = 40003;
    public static final int ERROR_BAD_TIMESTAMP = 40004;

    public long ts;

    public String authToken;
}
