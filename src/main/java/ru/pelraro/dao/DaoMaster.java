/*
 * Owns schema setup for the whole database. createAllTables and dropAllTables run every table's
 * DDL, and OpenHelper calls them from the SQLiteOpenHelper create and upgrade hooks. An instance
 * only wraps an open database so it can hand out DaoSession objects on it.
 */
package ru.pelraro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's database and every table, and opens sessions on it.
 */
public class DaoMaster {
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table and all
     * stored data.
     */
    public static final int SCHEMA_VERSION = 1;
    public static final String DB_NAME = "messenger-db";

    private final SQLiteDatabase db;

    public DaoMaster(SQLiteDatabase db) {
        this.db = db;
    }

    /** RecentSticker and ScheduledAction can only create their tables on an empty database. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PipeStickerCacheEntryDao.createTable(db, ifNotExists);
        RecentStickerDao.createTable(db);
        ScheduledActionDao.createTable(db);
        SnapHistoryDataDao.createTable(db, ifNotExists);
        SnapDataDao.createTable(db, ifNotExists);
        MessageDataDao.createTable(db, ifNotExists);
        MessageMetaDao.createTable(db, ifNotExists);
        MessageGroupDao.createTable(db, ifNotExists);
        PersonDao.createTable(db, ifNotExists);
        IcqContactDataDao.createTable(db, ifNotExists);
        ChatInfoDao.createTable(db, ifNotExists);
        // PERSISTENT_OBJECT has no DAO class; it is created inline, keyed by the TYPE text.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "'PERSISTENT_OBJECT' ('TYPE' TEXT PRIMARY KEY NOT NULL ,'DATA' TEXT NOT NULL);");
    }

    public static void dropAllTables(SQLiteDatabase db) {
        PipeStickerCacheEntryDao.dropTable(db);
        RecentStickerDao.dropTable(db);
        ScheduledActionDao.dropTable(db);
        SnapHistoryDataDao.dropTable(db);
        SnapDataDao.dropTable(db);
        MessageDataDao.dropTable(db);
        MessageMetaDao.dropTable(db);
        MessageGroupDao.dropTable(db);
        PersonDao.dropTable(db);
        IcqContactDataDao.dropTable(db);
        ChatInfoDao.dropTable(db);
        db.execSQL("DROP TABLE IF EXISTS 'PERSISTENT_OBJECT'");
    }

    public DaoSession newSession() {
        // Each call builds a new session with its own entity caches.
        return new DaoSession(db);
    }

    /** Creates the tables on first open; an older schema is dropped and created again. */
    public static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards all data: every table is dropped and then rebuilt with the
            // current schema. Downgrades are not handled here, so the SQLiteOpenHelper default
            // applies.
            dropAllTables(db);
            onCreate(db);
        }
    }
}
