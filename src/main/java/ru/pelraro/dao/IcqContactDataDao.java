package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps IcqContactData to ICQ_CONTACT_DATA; a contact id is unique within its profile. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class IcqContactDataDao extends a_2<IcqContactData, Long> {
    public static final String TABLENAME = "ICQ_CONTACT_DATA";

    public static class Properties {
        public final static f RowId = new f(0, Long.class, "rowId", true, "_id");
        public final static f ProfileId = new f(1, String.class, "profileId", false, "PROFILE_ID");
        public final static f ContactId = new f(2, String.class, "contactId", false, "CONTACT_ID");
        public final static f Name = new f(3, String.class, "name", false, "NAME");
        public final static f Alias = new f(4, String.class, "alias", false, "ALIAS");
        public final static f Status = new f(5, int.class, "status", false, "STATUS");
        public final static f Flags = new f(6, int.class, "flags", false, "FLAGS");
        public final static f LastSeenId = new f(7, long.class, "lastSeenId", false, "LAST_SEEN_ID");
        public final static f DeliveredId = new f(8, long.class, "deliveredId", false, "DELIVERED_ID");
        public final static f ReadId = new f(9, long.class, "readId", false, "READ_ID");
        public final static f DeletedUpToId = new f(10, long.class, "deletedUpToId", false, "DELETED_UP_TO_ID");
        public final static f Draft = new f(11, String.class, "draft", false, "DRAFT");
    }

    public IcqContactDataDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'ICQ_CONTACT_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'PROFILE_ID' TEXT NOT NULL ," + // 1: profileId
                "'CONTACT_ID' TEXT NOT NULL ," + // 2: contactId
                "'NAME' TEXT ," + // 3: name
                "'ALIAS' TEXT ," + // 4: alias
                "'STATUS' INTEGER NOT NULL ," + // 5: status
                "'FLAGS' INTEGER NOT NULL ," + // 6: flags
                "'LAST_SEEN_ID' INTEGER NOT NULL ," + // 7: lastSeenId
                "'DELIVERED_ID' INTEGER NOT NULL ," + // 8: deliveredId
                "'READ_ID' INTEGER NOT NULL ," + // 9: readId
                "'DELETED_UP_TO_ID' INTEGER NOT NULL ," + // 10: deletedUpToId
                "'DRAFT' TEXT);"); // 11: draft
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ICQ_CONTACT_DATA_PROFILE_ID_CONTACT_ID ON ICQ_CONTACT_DATA (PROFILE_ID,CONTACT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'ICQ_CONTACT_DATA'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, IcqContactData entity) {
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
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        String alias = entity.alias;
        if (alias != null) {
            stmt.bindString(5, alias);
        }
        stmt.bindLong(6, entity.status);
        stmt.bindLong(7, entity.flags);
        stmt.bindLong(8, entity.lastSeenId);
        stmt.bindLong(9, entity.deliveredId);
        stmt.bindLong(10, entity.readId);
        stmt.bindLong(11, entity.deletedUpToId);
        String draft = entity.draft;
        if (draft != null) {
            stmt.bindString(12, draft);
        }
    }

    @Override
    public final Long cx(IcqContactData entity) {
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long b(IcqContactData entity, long rowId) {
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final IcqContactData e(Cursor cursor) {
        return new IcqContactData( //
                cursor.isNull(0) ? null : cursor.getLong(0), // rowId
                cursor.isNull(1) ? null : cursor.getString(1), // profileId
                cursor.isNull(2) ? null : cursor.getString(2), // contactId
                cursor.isNull(3) ? null : cursor.getString(3), // name
                cursor.isNull(4) ? null : cursor.getString(4), // alias
                cursor.getInt(5), // status
                cursor.getInt(6), // flags
                cursor.getLong(7), // lastSeenId
                cursor.getLong(8), // deliveredId
                cursor.getLong(9), // readId
                cursor.getLong(10), // deletedUpToId
                cursor.isNull(11) ? null : cursor.getString(11) // draft
        );
    }

    @Override
    public final Long f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    protected final void cv(IcqContactData entity) {
        super.cv(entity);
        entity.myDao = this;
    }
}
