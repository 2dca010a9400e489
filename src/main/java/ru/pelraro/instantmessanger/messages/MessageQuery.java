/*
 * Builds greenDAO queries for one profile's chat with one contact. chat() applies the shared
 * filters: profile, contact and non-null content. Each query then adds its own history-id bound,
 * ordering and limit, and only reads; nothing is written.
 */
package ru.pelraro.instantmessanger.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

/**
 * Queries over a chat's stored messages; deleted rows (CONTENT NULL) are left out.
 */
public class MessageQuery {

    /**
     * Each call makes a fresh builder from the session's MessageDataDao, so callers can chain
     * their own conditions without affecting one another.
     */
    private static QueryBuilder<MessageData> chat(String profileId, String contactId) {
        return QueryBuilder.internalCreate(DaoSessionProvider.Holder.getSession().messageDataDao)
                .where(MessageDataDao.Properties.ProfileId.eq(profileId))
                .where(MessageDataDao.Properties.ContactId.eq(contactId))
                .where(MessageDataDao.Properties.Content.isNotNull());
    }

    /** The latest limit messages of the given types, oldest first. */
    public List<MessageData> queryByType(String profileId, String contactId, int limit, MessageType... types) {
        // The types enter the IN clause as their stored values.
        List<Object> values = new ArrayList<Object>(types.length);
        for (MessageType type : types) {
            values.add(type.value());
        }
        List<MessageData> result = new ArrayList<MessageData>(chat(profileId, contactId)
                .where(MessageDataDao.Properties.Type.in(values))
                .orderDesc(MessageDataDao.Properties.HistoryId)
                .limit(limit)
                .build().list());
        // The query takes the newest rows by descending HistoryId, and reversing puts them oldest
        // first. For example, with ids 1 to 10 and limit 3, the query returns 10, 9, 8 and the
        // method returns 8, 9, 10.
        Collections.reverse(result);
        return result;
    }

    /** The first message after historyId, or null. */
    public MessageData findNextMessage(String profileId, String contactId, long historyId) {
        // Ascending order with limit 1 picks the smallest HistoryId above the given one.
        List<MessageData> list = chat(profileId, contactId)
                .where(MessageDataDao.Properties.HistoryId.gt(historyId))
                .orderAsc(MessageDataDao.Properties.HistoryId)
                .limit(1)
                .build().list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Incoming messages (flag bit 1) after lastSeenId. */
    public static int countUnread(String profileId, String contactId, long lastSeenId) {
        // Raw SQL tests bit 1 of FLAGS, and the long count is narrowed to int.
        return (int) chat(profileId, contactId)
                .where(MessageDataDao.Properties.HistoryId.gt(lastSeenId))
                .where(new WhereCondition.StringCondition("(FLAGS & 1) != 0"))
                .buildCount().count();
    }
}
