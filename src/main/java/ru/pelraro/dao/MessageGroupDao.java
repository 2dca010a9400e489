package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps MessageGroup to MESSAGE_GROUP. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageGroupDao extends a_2<MessageGroup, Long> {
    public static final String TABLENAME = "MESSAGE_GROUP";

    public static class Properties {
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f Text = new f(1, String.class, "text", false, "TEXT");
    }

    public MessageGroupDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TEXT' TEXT);"); // 1: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_GROUP'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, MessageGroup entity) {
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String text = entity.text;
        if (text != null) {
            stmt.bindString(2, text);
        }
    }

    @Override
    public final Long cx(MessageGroup entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long b(MessageGroup entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageGroup e(Cursor cursor) {
        return new MessageGroup( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1) // text
        );
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
}
