/*
 * Converts ChatInfo objects to and from CHAT_INFO rows for the greenDAO base class, which runs the
 * inserts, queries and key lookups. Writes go through bindValues into a prepared statement whose
 * parameters are 1-based column positions. Reads go through readEntity at a cursor offset, where
 * columns are 0-based positions. After an insert, updateKeyAfterInsert stores the new _id in the
 * entity. attachEntity gives each loaded or inserted entity a back reference to this DAO.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ChatInfo to CHAT_INFO. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class ChatInfoDao extends AbstractDao<ChatInfo, Long> {
    public static final String TABLENAME = "CHAT_INFO";

    /**
     * The first Property argument is the column's position and must match its place in createTable
     * and the offsets in readEntity. The last argument is the SQL column name used in queries.
     */
    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public final static Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public final static Property Stamp = new Property(3, String.class, "stamp", false, "STAMP");
        public final static Property IsPublic = new Property(4, boolean.class, "isPublic", false, "IS_PUBLIC");
        public final static Property Creator = new Property(5, boolean.class, "creator", false, "CREATOR");
        public final static Property DefaultRole = new Property(6, String.class, "defaultRole", false, "DEFAULT_ROLE");
        public final static Property SelfRole = new Property(7, String.class, "selfRole", false, "SELF_ROLE");
        public final static Property Flags = new Property(8, int.class, "flags", false, "FLAGS");
    }

    /**
     * DaoSession calls this with a config whose identity scope is per session.
     */
    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as it is and its columns are not
        // compared.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PROFILE_ID, CONTACT_ID, the two flags columns and FLAGS are NOT NULL. Inserting an
        // entity whose profileId or contactId is null therefore fails in SQLite. Unlike
        // ICQ_CONTACT_DATA, there is no unique index, so duplicate profile and contact pairs are
        // allowed.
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
    protected final void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // The statement is reused across entities. Clearing first makes each skipped null field
        // bind as NULL instead of keeping the last entity's value.
        stmt.clearBindings();
        Long rowId = entity.rowId;
        if (rowId != null) {
            // With rowId null the _id parameter stays NULL, and SQLite assigns the next
            // AUTOINCREMENT id.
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
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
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
        // Parameter 9 is the last column, FLAGS, one above its Property position 8.
        stmt.bindLong(9, entity.flags);
    }

    @Override
    public final Long getKey(ChatInfo entity) {
        // Null for a null entity or one not yet inserted, which the base class treats as having no
        // key.
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // Writes the new row id back into the entity so that later updates and deletes find the
        // row.
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final ChatInfo readEntity(Cursor cursor, int offset) {
        // offset lets the base class read from a cursor whose columns start partway along. For
        // example, offset 9 reads _id at column 9 and FLAGS at column 17.
        return new ChatInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stamp
                cursor.getShort(offset + 4) != 0, // isPublic
                cursor.getShort(offset + 5) != 0, // creator
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // defaultRole
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // selfRole
                cursor.getInt(offset + 8) // flags
        );
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, letting the base class learn the key without building the
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class run update statements for ChatInfo.
        return true;
    }

    @Override
    protected final void attachEntity(ChatInfo entity) {
        // Keeps the base class's attach step, then stores this DAO in the entity. In the shown
        // code, this is the only place ChatInfo.dao is set.
        super.attachEntity(entity);
        entity.dao = this;
    }
}
