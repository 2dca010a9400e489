/*
 * Copies MessageGroup to and from MESSAGE_GROUP for the DAO base class. bindValues fills an insert
 * or update statement, readEntity and readKey read a cursor row, and updateKeyAfterInsert stores
 * the new row id on the object. Column 0 is _id and column 1 is TEXT; statements bind them at
 * indices 1 and 2.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageGroup to MESSAGE_GROUP. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class MessageGroupDao extends AbstractDao<MessageGroup, Long> {
    public static final String TABLENAME = "MESSAGE_GROUP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
    }

    public MessageGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns may be NULL. When the id is left unbound SQLite assigns it, and
        // AUTOINCREMENT stops it from reusing a deleted row's id.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TEXT' TEXT);"); // 1: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'MESSAGE_GROUP'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageGroup entity) {
        // Clearing first makes a null field store NULL instead of a value left bound by an earlier
        // entity.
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
    public final Long getKey(MessageGroup entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageGroup entity, long rowId) {
        // Sets the id on the caller's object, so updating or deleting that object afterwards
        // targets the new row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public final MessageGroup readEntity(Cursor cursor, int offset) {
        // The id column is checked with isNull so that NULL becomes null rather than 0.
        return new MessageGroup( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // text
        );
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, MessageGroup entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
