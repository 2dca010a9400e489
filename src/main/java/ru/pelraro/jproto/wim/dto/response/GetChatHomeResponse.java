/*
 * Robusto response holding an array of chat info entries, null until set.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetChatHomeResponse extends RobustoResponse
{
    public GetChatInfoResponse[] chats;
}
