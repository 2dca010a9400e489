package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.d;
import de.greenrobot.dao.f;

/**
 * Maps SnapHistoryData to SNAP_HISTORY_DATA. Column positions are shared by Properties, createTable, the binder, the cursor
 * readers and tableInfo.
 */
public class SnapHistoryDataDao extends a_2<SnapHistoryData, Long> {
    public static final String TABLENAME = "SNAP_HISTORY_DATA";

    public static class Properties {
        public final static f RowId = new f(0, Long.class, "rowId", true, "_id");
        public final static f ProfileId = new f(1, String.class, "profileId", false, "PROFILE_ID");
        public final static f ContactId = new f(2, String.class, "contactId", false, "CONTACT_ID");
        public final static f LatestSnapId = new f(3, long.class, "latestSnapId", false, "LATEST_SNAP_ID");
    }

    public SnapHistoryDataDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SNAP_HISTORY_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'PROFILE_ID' TEXT NOT NULL ," + // 1: profileId
                "'CONTACT_ID' TEXT NOT NULL ," + // 2: contactId
                "'LATEST_SNAP_ID' INTEGER NOT NULL);"); // 3: latestSnapId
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
        String profileId = entity.profileId;
        if (profileId != null) {
            stmt.bindString(2, profileId);
        }
        String contactId = entity.contactId;
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
        stmt.bindLong(4, entity.latestSnapId);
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
        return new SnapHistoryData( //
                cursor.isNull(0) ? null : cursor.getLong(0), // rowId
                cursor.isNull(1) ? null : cursor.getString(1), // profileId
                cursor.isNull(2) ? null : cursor.getString(2), // contactId
                cursor.getLong(3) // latestSnapId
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
            return new f[]{Properties.RowId, Properties.ProfileId, Properties.ContactId, Properties.LatestSnapId};
        }

        @Override
        public Class<SnapHistoryDataDao> Xc() {
            return SnapHistoryDataDao.class;
        }
    };
}
