/*
 * WimResponse with public rc and op_flag integers and a private uin.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetAccountFlagsResponse extends WimResponse
{
    public int rc;
    public int op_flag;
    private String uin;
}
