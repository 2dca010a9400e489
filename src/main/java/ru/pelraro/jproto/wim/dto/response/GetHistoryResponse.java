/*
 * One page of chat history: message id bounds, a patch version with patch items, read status for
 * both sides, an unread count and the persons and messages lists. Each list starts as an immutable
 * empty list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.LastMsgsStatus;
import ru.pelraro.jproto.wim.dto.PatchItemType;
import ru.pelraro.jproto.wim.dto.RobustoMessage;

public class GetHistoryResponse extends RobustoResponse
{
    public long lastMsgId;
    public long olderMsgId;
    public long newerMsgId;

    public String patchVersion;

    public List<PatchItem> patch = Collections.emptyList();

    public LastMsgsStatus theirs;
    public LastMsgsStatus yours;

    public int unreadCnt;

    public List<Person> persons = Collections.emptyList();
    public List<RobustoMessage> messages = Collections.emptyList();

    /**
     * One patch entry pairing a PatchItemType with a message id, which is a string here while the
     * id bounds above are longs.
     */
    public static class PatchItem
    {
        public PatchItemType type;
        public String msgId;
    }
}
