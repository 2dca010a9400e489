package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps MessageMeta to MESSAGE_META. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageMetaDao extends a_2<MessageMeta, Long> {
    public static final String TABLENAME = "MESSAGE_META";

    public static class Properties {
        public final static f Id = new f(0, Long.class, "id", true, "_id");
    }

    public MessageMetaDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_META' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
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
        return new MessageMeta(cursor.isNull(0) ? null : cursor.getLong(0)); // id
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
}
