/*
 * WimResponse with a timestamp and two long history message ids, plus a private string msgId.
 */
package ru.pelraro.jproto.wim.dto.response;

public class MessageResponse extends WimResponse
{
    public long ts;
    public long histMsgId;
    public long beforeHistMsgId;

    @SuppressWarnings("unused")
    private String msgId;
}
