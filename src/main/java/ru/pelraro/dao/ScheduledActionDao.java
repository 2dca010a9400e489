package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.d;
import de.greenrobot.dao.f;

/**
 * Every column but _id is NOT NULL, so all five strings must be set before insert, since
 * bindString rejects null.
 */
public class ScheduledActionDao extends a_2 {
    public static final String TABLENAME = "SCHEDULED_ACTION";
    public static class Properties {
        public final static f id = new f(0, Long.class, "id", true, "_id");
        public final static f kind = new f(1, String.class, "kind", false, "KIND");
        public final static f profileId = new f(2, String.class, "profileId", false, "PROFILE_ID");
        public final static f contact = new f(3, String.class, "contact", false, "CONTACT");
        public final static f data = new f(4, String.class, "data", false, "DATA");
        public final static f tag = new f(5, String.class, "tag", false, "TAG");
        public final static f messageId = new f(6, long.class, "messageId", false, "MESSAGE_ID");
        public final static f hold = new f(7, boolean.class, "hold", false, "HOLD");
        public final static f reqId = new f(8, long.class, "reqId", false, "REQ_ID");
    }

    public ScheduledActionDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // Always empty, so createTable fails when SCHEDULED_ACTION already exists.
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
    protected final void a(SQLiteStatement stmt, Object o) {
        ScheduledAction entity = (ScheduledAction) o;
        // Clears earlier values so that a null rowId binds as NULL and SQLite assigns the next
        // AUTOINCREMENT id.
        stmt.clearBindings();
 
        Long id = entity.rowId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indices are the column positions plus one: KIND is column 1 and is bound at 2.
        stmt.bindString(2, entity.kind);
        stmt.bindString(3, entity.profileId);
        stmt.bindString(4, entity.contact);
        stmt.bindString(5, entity.data);
        stmt.bindString(6, entity.tag);
        stmt.bindLong(7, entity.messageId);
        // SQLite has no boolean type, so hold is stored as 1 or 0.
        stmt.bindLong(8, entity.hold ? 1:0);
        stmt.bindLong(9, entity.reqId);
        
    }

    /** @inheritdoc */
    @Override
    public final Object cx(Object o) {
        ScheduledAction entity = (ScheduledAction) o;
        if(entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final Object b(Object o, long rowId) {
        ((ScheduledAction) o).rowId = rowId;
        return rowId;
    }    

    /** @inheritdoc */
    @Override
    public final Object e(Cursor cursor) {
        // Arguments follow the constructor's parameter order, which matches column positions 0 to
        // 8. hold reads back as true for any nonzero value.
        ScheduledAction entity = new ScheduledAction( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getString(1), // kind
            cursor.getString(2), // profileId
            cursor.getString(3), // contact
            cursor.getString(4), // data
            cursor.getString(5),  // tag
            cursor.getLong(6),  // messageId
            cursor.getShort(7) != 0,  // hold
            cursor.getLong(8)  // reqId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final Object f(Cursor cursor) {
        // Returns the key from column 0, or null when that column is NULL.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    public final static d tableInfo = new d() {
        private final f columns[] = {
                Properties.id, Properties.kind, Properties.profileId, Properties.contact, Properties.data,
                Properties.tag, Properties.messageId, Properties.hold, Properties.reqId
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
        public Class<ScheduledActionDao> Xc() {
            return ScheduledActionDao.class;
        }
    };
    
}
