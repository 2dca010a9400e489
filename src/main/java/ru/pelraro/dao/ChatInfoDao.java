package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps ChatInfo to CHAT_INFO. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class ChatInfoDao extends a_2<ChatInfo, Long> {
    public static final String TABLENAME = "CHAT_INFO";

    public static class Properties {
        public final static f RowId = new f(0, Long.class, "rowId", true, "_id");
        public final static f ProfileId = new f(1, String.class, "profileId", false, "PROFILE_ID");
        public final static f ContactId = new f(2, String.class, "contactId", false, "CONTACT_ID");
        public final static f Stamp = new f(3, String.class, "stamp", false, "STAMP");
        public final static f IsPublic = new f(4, boolean.class, "isPublic", false, "IS_PUBLIC");
        public final static f Creator = new f(5, boolean.class, "creator", false, "CREATOR");
        public final static f DefaultRole = new f(6, String.class, "defaultRole", false, "DEFAULT_ROLE");
        public final static f SelfRole = new f(7, String.class, "selfRole", false, "SELF_ROLE");
        public final static f Flags = new f(8, int.class, "flags", false, "FLAGS");
    }

    public ChatInfoDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CHAT_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'PROFILE_ID' TEXT NOT NULL ," + // 1: profileId
                "'CONTACT_ID' TEXT NOT NULL ," + // 2: contactId
                "'STAMP' TEXT ," + // 3: stamp
                "'IS_PUBLIC' INTEGER NOT NULL ," + // 4: isPublic
                "'CREATOR' INTEGER NOT NULL ," + // 5: creator
                "'DEFAULT_ROLE' TEXT ," + // 6: defaultRole
                "'SELF_ROLE' TEXT ," + // 7: selfRole
                "'FLAGS' INTEGER NOT NULL);"); // 8: flags
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'CHAT_INFO'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, ChatInfo entity) {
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
        String stamp = entity.stamp;
        if (stamp != null) {
            stmt.bindString(4, stamp);
        }
        stmt.bindLong(5, entity.isPublic ? 1L : 0L);
        stmt.bindLong(6, entity.creator ? 1L : 0L);
        String defaultRole = entity.defaultRole;
        if (defaultRole != null) {
            stmt.bindString(7, defaultRole);
        }
        String selfRole = entity.selfRole;
        if (selfRole != null) {
            stmt.bindString(8, selfRole);
        }
        stmt.bindLong(9, entity.flags);
    }

    @Override
    public final Long cx(ChatInfo entity) {
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long b(ChatInfo entity, long rowId) {
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final ChatInfo e(Cursor cursor) {
        return new ChatInfo( //
                cursor.isNull(0) ? null : cursor.getLong(0), // rowId
                cursor.isNull(1) ? null : cursor.getString(1), // profileId
                cursor.isNull(2) ? null : cursor.getString(2), // contactId
                cursor.isNull(3) ? null : cursor.getString(3), // stamp
                cursor.getShort(4) != 0, // isPublic
                cursor.getShort(5) != 0, // creator
                cursor.isNull(6) ? null : cursor.getString(6), // defaultRole
                cursor.isNull(7) ? null : cursor.getString(7), // selfRole
                cursor.getInt(8) // flags
        );
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected final void cv(ChatInfo entity) {
        super.cv(entity);
        entity.dao = this;
    }
}
