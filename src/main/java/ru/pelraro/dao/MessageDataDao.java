package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps MessageData to MESSAGE_DATA. CheckedColumn is the CONTENT column: a deleted message keeps its row with CONTENT NULL. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageDataDao extends a_2<MessageData, Long> {
    public static final String TABLENAME = "MESSAGE_DATA";

    public static class Properties {
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f ProfileId = new f(1, String.class, "profileId", false, "PROFILE_ID");
        public final static f ContactId = new f(2, String.class, "contactId", false, "CONTACT_ID");
        public final static f HistoryId = new f(3, long.class, "historyId", false, "HISTORY_ID");
        public final static f PrevHistoryId = new f(4, Long.class, "prevHistoryId", false, "PREV_HISTORY_ID");
        public final static f MsgId = new f(5, String.class, "msgId", false, "MSG_ID");
        public final static f ReqId = new f(6, Long.class, "reqId", false, "REQ_ID");
        public final static f Sender = new f(7, String.class, "sender", false, "SENDER");
        public final static f Type = new f(8, int.class, "type", false, "TYPE");
        public final static f ServiceType = new f(9, int.class, "serviceType", false, "SERVICE_TYPE");
        public final static f Flags = new f(10, int.class, "flags", false, "FLAGS");
        public final static f Timestamp = new f(11, long.class, "timestamp", false, "TIMESTAMP");
        public final static f CheckedColumn = new f(12, String.class, "content", false, "CONTENT");
        public final static f GroupId = new f(13, Long.class, "groupId", false, "GROUP_ID");
        public final static f ReadsCount = new f(14, int.class, "readsCount", false, "READS_COUNT");
        public final static f DeleteOnServerFlags = new f(15, int.class, "deleteOnServerFlags", false, "DELETE_ON_SERVER_FLAGS");
    }

    public MessageDataDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PROFILE_ID' TEXT NOT NULL ," + // 1: profileId
                "'CONTACT_ID' TEXT NOT NULL ," + // 2: contactId
                "'HISTORY_ID' INTEGER NOT NULL ," + // 3: historyId
                "'PREV_HISTORY_ID' INTEGER ," + // 4: prevHistoryId
                "'MSG_ID' TEXT ," + // 5: msgId
                "'REQ_ID' INTEGER ," + // 6: reqId
                "'SENDER' TEXT ," + // 7: sender
                "'TYPE' INTEGER NOT NULL ," + // 8: type
                "'SERVICE_TYPE' INTEGER NOT NULL ," + // 9: serviceType
                "'FLAGS' INTEGER NOT NULL ," + // 10: flags
                "'TIMESTAMP' INTEGER NOT NULL ," + // 11: timestamp
                "'CONTENT' TEXT ," + // 12: content
                "'GROUP_ID' INTEGER ," + // 13: groupId
                "'READS_COUNT' INTEGER NOT NULL ," + // 14: readsCount
                "'DELETE_ON_SERVER_FLAGS' INTEGER NOT NULL);"); // 15: deleteOnServerFlags
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_DATA'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, MessageData entity) {
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String profileId = entity.profileId;
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
        String contactId = entity.contactId;
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
        stmt.bindLong(4, entity.historyId);
        Long prevHistoryId = entity.prevHistoryId;
        if (prevHistoryId != null) {
            stmt.bindLong(5, prevHistoryId);
        }
        String msgId = entity.msgId;
        if (msgId != null) {
            stmt.bindString(6, msgId);
        }
        Long reqId = entity.reqId;
        if (reqId != null) {
            stmt.bindLong(7, reqId);
        }
        String sender = entity.sender;
        if (sender != null) {
            stmt.bindString(8, sender);
        }
        stmt.bindLong(9, entity.type);
        stmt.bindLong(10, entity.serviceType);
        stmt.bindLong(11, entity.flags);
        stmt.bindLong(12, entity.timestamp);
        String content = entity.content;
        if (content != null) {
            stmt.bindString(13, content);
        }
        Long groupId = entity.groupId;
        if (groupId != null) {
            stmt.bindLong(14, groupId);
        }
        stmt.bindLong(15, entity.readsCount);
        stmt.bindLong(16, entity.deleteOnServerFlags);
    }

    @Override
    public final Long cx(MessageData entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long b(MessageData entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageData e(Cursor cursor) {
        return new MessageData( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // profileId
                cursor.isNull(2) ? null : cursor.getString(2), // contactId
                cursor.getLong(3), // historyId
                cursor.isNull(4) ? null : cursor.getLong(4), // prevHistoryId
                cursor.isNull(5) ? null : cursor.getString(5), // msgId
                cursor.isNull(6) ? null : cursor.getLong(6), // reqId
                cursor.isNull(7) ? null : cursor.getString(7), // sender
                cursor.getInt(8), // type
                cursor.getInt(9), // serviceType
                cursor.getInt(10), // flags
                cursor.getLong(11), // timestamp
                cursor.isNull(12) ? null : cursor.getString(12), // content
                cursor.isNull(13) ? null : cursor.getLong(13), // groupId
                cursor.getInt(14), // readsCount
                cursor.getInt(15) // deleteOnServerFlags
        );
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
}
