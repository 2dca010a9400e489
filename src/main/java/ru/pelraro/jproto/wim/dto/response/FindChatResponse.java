/*
 * Robusto chat search result listing chat info entries, starting as an immutable empty list, with
 * a private tag and finish and restart flags.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class FindChatResponse extends RobustoResponse
{
    public List<GetChatInfoResponse> chats =  Collections.emptyList();

    @SuppressWarnings("unused")
    private String newTag;
    @SuppressWarnings("unused")
    private boolean finish;
    @SuppressWarnings("unused")
    private boolean restart;
}
