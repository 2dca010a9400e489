/*
 * Persists RecentSticker objects in the RECENT_STICKER table with greenDAO. bindValues writes
 * packId and stickerId for an insert or update, readEntity rebuilds an object from a cursor row,
 * and updateKeyAfterInsert copies the new row id back. A unique index on the pack and sticker ids
 * keeps each pair to one row.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.TableInfo;
import de.greenrobot.dao.internal.DaoConfig;

public class RecentStickerDao extends AbstractDao {
    public static final String TABLENAME = "RECENT_STICKER";
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property packId = new Property(1, Integer.TYPE, "packId", false, "PACK_ID");
        public final static Property stickerId = new Property(2, Integer.TYPE, "stickerId", false, "STICKER_ID");
    }

    public RecentStickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // The constraint is always empty, so createTable must run only on a database without
        // RECENT_STICKER; otherwise execSQL throws.
        String constraint = "";
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_STICKER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PACK_ID' INTEGER NOT NULL ," + // 1: packId
                "'STICKER_ID' INTEGER NOT NULL );"); // 2: stickerId
        // Because the index is unique, inserting a second row with, say, packId 3 and stickerId 12
        // fails with a constraint error while the first such row still exists.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RECENT_STICKER_PACK_ID_STICKER_ID ON RECENT_STICKER" +
                " (PACK_ID,STICKER_ID);");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'RECENT_STICKER'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        RecentSticker entity = (RecentSticker) o;
        // Clearing matters only for _id here: when rowId is null it must stay unbound so that
        // SQLite assigns the key.
        stmt.clearBindings();

        Long id = entity.rowId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.packId);
        stmt.bindLong(3, entity.stickerId);
    }

    @Override
    public final Object getKey(Object o) {
        RecentSticker entity = (RecentSticker) o;
        if (entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((RecentSticker) o).rowId = rowId;
        return rowId;
    }

    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        RecentSticker entity = new RecentSticker( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // packId
                cursor.getInt(offset + 2) // stickerId
        );
        return entity;
    }

    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than the 0 that getLong would give.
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
                Properties.id, Properties.packId, Properties.stickerId,
        };

        @Override
        public String getTablename() {
            return TABLENAME;
        }

        @Override
        public Property[] getProperties() {
            // Returns a fresh copy on each call, so callers cannot alter the shared column array.
            return columns.clone();
        }

        @Override
        public Class<RecentStickerDao> getDaoClass() {
            return RecentStickerDao.class;
        }
    };
}
