/*
 * Maps PipeStickerCacheEntry objects to the PIPE_STICKER_CACHE_ENTRY table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues writes an entity into
 * an insert or update statement. readEntity and readKey rebuild an entity or its key from a cursor
 * row, and updateKeyAfterInsert stores the generated row id back on the entity. Every path shares
 * the same column positions: the Properties ordinals, the CREATE TABLE column order, the bind
 * indexes (ordinal plus one) and the cursor offsets must all line up.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.TableInfo;
import de.greenrobot.dao.internal.DaoConfig;

public class PipeStickerCacheEntryDao extends AbstractDao {
    public static final String TABLENAME = "PIPE_STICKER_CACHE_ENTRY";
    /** Properties of entity PipeStickerCacheEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property contentId = new Property(1, Integer.TYPE, "contentId", false, "CONTENT_ID");
        public final static Property images = new Property(2, String.class, "images", false, "IMAGES");
        public final static Property packId = new Property(3, Integer.class, "packId", false, "PACK_ID");
    }

    public PipeStickerCacheEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing database leaves the table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PIPE_STICKER_CACHE_ENTRY' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONTENT_ID' INTEGER NOT NULL ," + // 1: contentId
                "'IMAGES' TEXT NOT NULL ," + // 2: images
                "'PACK_ID' INTEGER);"); // 3: packId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'PIPE_STICKER_CACHE_ENTRY'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        PipeStickerCacheEntry entity = (PipeStickerCacheEntry) o;
        // The statement is reused between entities and keeps its bindings. Clearing them first is
        // what makes a null rowId or packId reach the database as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.rowId;
        // A null rowId leaves _id unbound, so SQLite assigns the next AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.contentId);
        // IMAGES is NOT NULL, and SQLiteStatement.bindString rejects null with
        // IllegalArgumentException, so images must be set before an insert.
        stmt.bindString(3, entity.images);
 
        Integer packId = entity.packId;
        if (packId != null) {
            stmt.bindLong(4, packId.intValue());
        }
    }

    /** @inheritdoc */
    @Override
    public final Object getKey(Object o) {
        PipeStickerCacheEntry entity = (PipeStickerCacheEntry) o;
        if(entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((PipeStickerCacheEntry) o).rowId = rowId;
        // Called after insert with SQLite's new row id; storing it in rowId means getKey returns
        // it afterwards.
        return rowId;
    }    

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {
        PipeStickerCacheEntry entity = new PipeStickerCacheEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // contentId
            cursor.getString(offset + 2), // images
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // packId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset, returning null instead of 0 when the
        // column is NULL.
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

    public static final TableInfo tableInfo = new TableInfo() {
        private final Property columns[] = {
                Properties.id, Properties.contentId, Properties.images, Properties.packId
        };

        @Override
        public String getTablename() {
            return TABLENAME;
        }

        @Override
        public Property[] getProperties() {
            // Returns a copy, so callers that modify the array cannot reorder the shared column
            // list.
            return columns.clone();
        }

        @Override
        public Class<PipeStickerCacheEntryDao> getDaoClass() {
            return PipeStickerCacheEntryDao.class;
        }
    };
}
