/*
 * WimResponse with a private target and a public mrimkey string.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetMrimKeyResponse extends WimResponse
{
    private String   target;
    public  String   mrimkey;
}
