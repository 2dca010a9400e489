/*
 * Copies MessageData to and from MESSAGE_DATA for the DAO base class. The base class calls
 * bindValues to write a row, readEntity and readKey to read one, and updateKeyAfterInsert once
 * SQLite assigns a row id. Properties numbers the columns from 0 in the order createTable declares
 * them and readEntity reads them. bindValues uses that number plus one. A new column must
 * therefore go into all four at the same position.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageData to MESSAGE_DATA. A deleted message keeps its row with CONTENT NULL. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageDataDao extends AbstractDao<MessageData, Long> {
    public static final String TABLENAME = "MESSAGE_DATA";

    public static class Properties {
        /**
         * Id is the primary key, as the fourth argument true marks, and is stored in the _id
         * column; every other field maps to an upper-case column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public final static Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public final static Property HistoryId = new Property(3, long.class, "historyId", false, "HISTORY_ID");
        public final static Property PrevHistoryId = new Property(4, Long.class, "prevHistoryId", false, "PREV_HISTORY_ID");
        public final static Property MsgId = new Property(5, String.class, "msgId", false, "MSG_ID");
        public final static Property ReqId = new Property(6, Long.class, "reqId", false, "REQ_ID");
        public final static Property Sender = new Property(7, String.class, "sender", false, "SENDER");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property ServiceType = new Property(9, int.class, "serviceType", false, "SERVICE_TYPE");
        public final static Property Flags = new Property(10, int.class, "flags", false, "FLAGS");
        public final static Property Timestamp = new Property(11, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Content = new Property(12, String.class, "content", false, "CONTENT");
        public final static Property GroupId = new Property(13, Long.class, "groupId", false, "GROUP_ID");
        public final static Property ReadsCount = new Property(14, int.class, "readsCount", false, "READS_COUNT");
        public final static Property DeleteOnServerFlags = new Property(15, int.class, "deleteOnServerFlags", false, "DELETE_ON_SERVER_FLAGS");
    }

    public MessageDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'MESSAGE_DATA'
        // (", so an existing table is kept; with false the same call fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row. PROFILE_ID,
        // CONTACT_ID, HISTORY_ID and the primitive fields are NOT NULL; the boxed ones may be
        // NULL.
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
        // IF EXISTS lets the drop pass on a database where the table was never created.
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_DATA'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageData entity) {
        // Bindings persist on a statement until cleared, so without this a null field would keep
        // the value bound for the previous entity instead of NULL.
        stmt.clearBindings();
        Long id = entity.id;
        // A null id stays unbound, so NULL goes into the INTEGER PRIMARY KEY column and SQLite
        // assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String profileId = entity.profileId;
        // Index 2 is column 1, because statement indices start at 1 while Properties and the
        // cursor count from 0. A null profileId leaves NULL bound, which the NOT NULL on
        // PROFILE_ID rejects, so the write fails.
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
        String contactId = entity.contactId;
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
        // Primitive fields are bound unconditionally, so a historyId that was never set is stored
        // as 0.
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
        // A null content stays unbound and is stored as NULL; readEntity turns it back into null
        // through isNull.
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
    public final Long getKey(MessageData entity) {
        // Gives null both for a null entity and for one whose id has not been assigned yet.
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageData entity, long rowId) {
        // Writing the assigned row id back lets later updates and deletes of the same object find
        // its row. For example, an insert given row id 42 leaves entity.id at 42.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageData readEntity(Cursor cursor, int offset) {
        // Reads the 16 columns from offset to offset + 15; offset lets this entity's columns start
        // after others in a wider cursor. Boxed fields check isNull first so that NULL becomes
        // null, not 0. Primitive fields skip the check because their columns are NOT NULL.
        return new MessageData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactId
                cursor.getLong(offset + 3), // historyId
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // prevHistoryId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgId
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // reqId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sender
                cursor.getInt(offset + 8), // type
                cursor.getInt(offset + 9), // serviceType
                cursor.getInt(offset + 10), // flags
                cursor.getLong(offset + 11), // timestamp
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // content
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // groupId
                cursor.getInt(offset + 14), // readsCount
                cursor.getInt(offset + 15) // deleteOnServerFlags
        );
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, which is Id's position in Properties.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, MessageData entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the base class it may write into the entity, as updateKeyAfterInsert does
        // with the id.
        return true;
    }
}
