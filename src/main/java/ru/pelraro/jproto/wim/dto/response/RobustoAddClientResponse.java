/*
 * Robusto response with a client id and one named error code constant.
 */
package ru.pelraro.jproto.wim.dto.response;

public class RobustoAddClientResponse extends RobustoResponse
{
    public static final int ERROR_TOO_MAY_CLIENTS = 40001;

    public long clientId;
}
