/*
 * Copies MessageMeta to and from MESSAGE_META, whose only column is the _id key. bindValues binds
 * the id at statement index 1 when it is set. readEntity and readKey both read cursor column
 * offset + 0. updateKeyAfterInsert writes the new row id back onto the object.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageMeta to MESSAGE_META. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageMetaDao extends AbstractDao<MessageMeta, Long> {
    public static final String TABLENAME = "MESSAGE_META";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public MessageMetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With no other columns, inserting an object whose id is null creates a row that holds
        // only the next id SQLite assigns. AUTOINCREMENT keeps the ids of deleted rows from coming
        // back.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_META' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_META'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageMeta entity) {
        // Clearing drops a binding left from an earlier use of the statement, so a null id reaches
        // SQLite as NULL and gets a new id.
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public final Long getKey(MessageMeta entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageMeta entity, long rowId) {
        // For example, a row id of 7 leaves entity.id at 7 and returns 7 as the key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageMeta readEntity(Cursor cursor, int offset) {
        return new MessageMeta(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, MessageMeta entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
