/*
 * Copies SnapHistoryData to and from SNAP_HISTORY_DATA, a table that holds only the _id key. The
 * Java field is rowId while the column is _id, and Properties.RowId links the two. bindValues,
 * readEntity and readKey all use that single position: index 1 in statements and offset + 0 in
 * cursors.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps SnapHistoryData to SNAP_HISTORY_DATA. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class SnapHistoryDataDao extends AbstractDao<SnapHistoryData, Long> {
    public static final String TABLENAME = "SNAP_HISTORY_DATA";

    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
    }

    public SnapHistoryDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each insert with a null rowId adds a row keyed by the next id, and AUTOINCREMENT never
        // hands out an id that a deleted row had.
        db.execSQL("CREATE TABLE " + constraint + "'SNAP_HISTORY_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: rowId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'SNAP_HISTORY_DATA'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SnapHistoryData entity) {
        // Clearing makes a null rowId reach SQLite as NULL, which lets it assign a fresh key.
        stmt.clearBindings();
        Long rowId = entity.rowId;
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
    }

    @Override
    public final Long getKey(SnapHistoryData entity) {
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(SnapHistoryData entity, long rowId) {
        // Writing the id back is how the caller learns the key just created. For example,
        // inserting a new object that is given row id 3 leaves rowId at 3.
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final SnapHistoryData readEntity(Cursor cursor, int offset) {
        return new SnapHistoryData(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // rowId
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, SnapHistoryData entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
