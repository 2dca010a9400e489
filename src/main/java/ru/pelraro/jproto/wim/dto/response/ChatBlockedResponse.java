/*
 * Robusto response carrying chat members; the list starts as an immutable empty list, so it reads
 * as empty rather than null until assigned.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ChatMemberResponse;

public class ChatBlockedResponse extends RobustoResponse implements Serializable
{
    public List<ChatMemberResponse> list = Collections.emptyList();
}
