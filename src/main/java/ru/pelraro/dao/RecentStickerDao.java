package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.d;
import de.greenrobot.dao.f;

/**
 * Unlike the other tables here, _id has no AUTOINCREMENT, so SQLite may reuse the id of a deleted
 * highest row.
 */
public class RecentStickerDao extends a_2 {
    public static final String TABLENAME = "RECENT_STICKER";
    public static class Properties {
        public final static f id = new f(0, Long.class, "id", true, "_id");
        public final static f packId = new f(1, Integer.TYPE, "packId", false, "PACK_ID");
        public final static f stickerId = new f(2, Integer.TYPE, "stickerId", false, "STICKER_ID");
    }

    public RecentStickerDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // Always empty, so createTable fails if the table or the index already exists.
        String constraint = "";
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_STICKER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PACK_ID' INTEGER NOT NULL ," + // 1: packId
                "'STICKER_ID' INTEGER NOT NULL );"); // 2: stickerId
        // Allows at most one row per packId and stickerId pair. A second plain insert of the same
        // pair fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RECENT_STICKER_PACK_ID_STICKER_ID ON RECENT_STICKER" +
                " (PACK_ID,STICKER_ID);");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'RECENT_STICKER'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, Object o) {
        RecentSticker entity = (RecentSticker) o;
        stmt.clearBindings();

        Long id = entity.rowId;
        // A null id leaves _id NULL, and SQLite picks the largest rowid plus one: 8 when the
        // largest is 7.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.packId);
        stmt.bindLong(3, entity.stickerId);
    }

    @Override
    public final Object cx(Object o) {
        RecentSticker entity = (RecentSticker) o;
        if (entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    @Override
    protected final Object b(Object o, long rowId) {
        ((RecentSticker) o).rowId = rowId;
        return rowId;
    }

    @Override
    public final Object e(Cursor cursor) {
        RecentSticker entity = new RecentSticker( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.getInt(1), // packId
                cursor.getInt(2) // stickerId
        );
        return entity;
    }

    @Override
    public final Object f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    public final static d tableInfo = new d() {
        private final f columns[] = {
                Properties.id, Properties.packId, Properties.stickerId,
        };

        @Override
        public String Xa() {
            return TABLENAME;
        }

        @Override
        public f[] Xb() {
            // The copy keeps the shared column array unchanged by callers.
            return columns.clone();
        }

        @Override
        public Class<RecentStickerDao> Xc() {
            return RecentStickerDao.class;
        }
    };
}
