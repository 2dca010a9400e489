package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.d;
import de.greenrobot.dao.f;

/**
 * Maps MessageMeta to MESSAGE_META. Column positions are shared by Properties, createTable, the binder, the cursor
 * readers and tableInfo.
 */
public class MessageMetaDao extends a_2<MessageMeta, Long> {
    public static final String TABLENAME = "MESSAGE_META";

    public static class Properties {
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f MessageId = new f(1, long.class, "messageId", false, "MESSAGE_ID");
        public final static f Type = new f(2, int.class, "type", false, "TYPE");
        public final static f Data = new f(3, String.class, "data", false, "DATA");
    }

    public MessageMetaDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_META' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MESSAGE_ID' INTEGER NOT NULL ," + // 1: messageId
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'DATA' TEXT);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_META'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, MessageMeta entity) {
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.messageId);
        stmt.bindLong(3, entity.type);
        String data = entity.data;
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    @Override
    public final Long cx(MessageMeta entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long b(MessageMeta entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageMeta e(Cursor cursor) {
        return new MessageMeta( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.getLong(1), // messageId
                cursor.getInt(2), // type
                cursor.isNull(3) ? null : cursor.getString(3) // data
        );
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    public static final d tableInfo = new d() {
        @Override
        public String Xa() {
            return TABLENAME;
        }

        @Override
        public f[] Xb() {
            return new f[]{Properties.Id, Properties.MessageId, Properties.Type, Properties.Data};
        }

        @Override
        public Class<MessageMetaDao> Xc() {
            return MessageMetaDao.class;
        }
    };
}
