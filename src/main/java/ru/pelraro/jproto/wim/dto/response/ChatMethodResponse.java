/*
 * WimResponse carrying a ChatMethodResult plus private target and chat identification strings.
 */
package ru.pelraro.jproto.wim.dto.response;

public class ChatMethodResponse extends WimResponse
{
    public ChatMethodResult result;
    private String target;
    private String chat_id;
    private String chat_name;
    private String Chat_name;

}
