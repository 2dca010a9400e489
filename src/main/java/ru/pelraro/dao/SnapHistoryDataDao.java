package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps SnapHistoryData to SNAP_HISTORY_DATA. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class SnapHistoryDataDao extends a_2<SnapHistoryData, Long> {
    public static final String TABLENAME = "SNAP_HISTORY_DATA";

    public static class Properties {
        public final static f RowId = new f(0, Long.class, "rowId", true, "_id");
    }

    public SnapHistoryDataDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SNAP_HISTORY_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: rowId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'SNAP_HISTORY_DATA'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, SnapHistoryData entity) {
        stmt.clearBindings();
        Long rowId = entity.rowId;
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
    }

    @Override
    public final Long cx(SnapHistoryData entity) {
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long b(SnapHistoryData entity, long rowId) {
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final SnapHistoryData e(Cursor cursor) {
        return new SnapHistoryData(cursor.isNull(0) ? null : cursor.getLong(0)); // rowId
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
}
