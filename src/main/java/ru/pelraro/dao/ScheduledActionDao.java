/*
 * Stores ScheduledAction objects in the SCHEDULED_ACTION table through greenDAO. createTable
 * defines nine columns, and bindValues writes an entity into the statement in that column order.
 * readEntity rebuilds an entity through the full constructor, and updateKeyAfterInsert copies the
 * generated id back. Every column except _id is NOT NULL, so each string field and each number
 * must be set before an insert.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.TableInfo;
import de.greenrobot.dao.internal.DaoConfig;

public class ScheduledActionDao extends AbstractDao {
    public static final String TABLENAME = "SCHEDULED_ACTION";
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property kind = new Property(1, String.class, "kind", false, "KIND");
        public final static Property profileId = new Property(2, String.class, "profileId", false, "PROFILE_ID");
        public final static Property contact = new Property(3, String.class, "contact", false, "CONTACT");
        public final static Property data = new Property(4, String.class, "data", false, "DATA");
        public final static Property tag = new Property(5, String.class, "tag", false, "TAG");
        public final static Property messageId = new Property(6, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property hold = new Property(7, boolean.class, "hold", false, "HOLD");
        public final static Property reqId = new Property(8, long.class, "reqId", false, "REQ_ID");
    }

    public ScheduledActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // The constraint is always empty, so the CREATE runs without IF NOT EXISTS and execSQL
        // throws if the table already exists.
        String constraint = "";
        db.execSQL("CREATE TABLE " + constraint + "'SCHEDULED_ACTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KIND' TEXT NOT NULL ," + // 1: kind
                "'PROFILE_ID' TEXT NOT NULL ," + // 2: profileId
                "'CONTACT' TEXT NOT NULL ," + // 3: contact
                "'DATA' TEXT NOT NULL ," + // 4: data
                "'TAG' TEXT NOT NULL ," + // 5: tag
                "'MESSAGE_ID' INTEGER NOT NULL ," + // 6: messageId
                "'HOLD' INTEGER NOT NULL ," + // 7: hold
                "'REQ_ID' INTEGER NOT NULL " + // 8: reqId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'SCHEDULED_ACTION'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        ScheduledAction entity = (ScheduledAction) o;
        // Clearing matters for _id: when rowId is null it stays unbound and SQLite assigns the
        // next AUTOINCREMENT value.
        stmt.clearBindings();
 
        Long id = entity.rowId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // bindString throws IllegalArgumentException on null, so kind, profileId, contact, data
        // and tag must all be non-null; the columns are NOT NULL as well.
        stmt.bindString(2, entity.kind);
        stmt.bindString(3, entity.profileId);
        stmt.bindString(4, entity.contact);
        stmt.bindString(5, entity.data);
        stmt.bindString(6, entity.tag);
        stmt.bindLong(7, entity.messageId);
        // SQLite has no boolean type, so hold is stored as 1 for true and 0 for false; readEntity
        // turns any non-zero value back into true.
        stmt.bindLong(8, entity.hold ? 1:0);
        stmt.bindLong(9, entity.reqId);
        
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object o) {
        ScheduledAction entity = (ScheduledAction) o;
        if(entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((ScheduledAction) o).rowId = rowId;
        // Writes SQLite's generated id into rowId so that a later getKey returns it.
        return rowId;
    }    

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 8, which also matches the ScheduledAction
        // constructor's parameter order; for example, reading 1 at offset + 7 gives hold true.
        ScheduledAction entity = new ScheduledAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // kind
            cursor.getString(offset + 2), // profileId
            cursor.getString(offset + 3), // contact
            cursor.getString(offset + 4), // data
            cursor.getString(offset + 5),  // tag
            cursor.getLong(offset + 6),  // messageId
            cursor.getShort(offset + 7) != 0,  // hold
            cursor.getLong(offset + 8)  // reqId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, Object entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }    

    public final static TableInfo tableInfo = new TableInfo() {
        private final Property columns[] = {
                Properties.id, Properties.kind, Properties.profileId, Properties.contact, Properties.data,
                Properties.tag, Properties.messageId, Properties.hold, Properties.reqId
        };

        @Override
        public String getTablename() {
            return TABLENAME;
        }

        @Override
        public Property[] getProperties() {
            // Returns a clone, so changing the returned array leaves the shared column list
            // intact.
            return columns.clone();
        }

        @Override
        public Class<ScheduledActionDao> getDaoClass() {
            return ScheduledActionDao.class;
        }
    };
    
}
