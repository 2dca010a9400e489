/*
 * Converts IcqContactData objects to and from ICQ_CONTACT_DATA rows for the greenDAO base class,
 * which runs the SQL and keeps the session cache. bindValues fills a prepared statement, with
 * 1-based parameters, for inserts and updates. readEntity builds an object from a cursor starting
 * at a 0-based offset. updateKeyAfterInsert stores the generated _id, and attachEntity sets the
 * back reference that IcqContactData.delete uses. createTable also adds a unique index on profile
 * and contact, so storing the same contact twice for one profile fails.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps IcqContactData to ICQ_CONTACT_DATA; a contact id is unique within its profile. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class IcqContactDataDao extends AbstractDao<IcqContactData, Long> {
    public static final String TABLENAME = "ICQ_CONTACT_DATA";

    /**
     * The first Property argument is the column's position and must match createTable and the
     * offsets in readEntity. For example, Draft is 11, read at offset + 11 and bound as parameter
     * 12.
     */
    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property ProfileId = new Property(1, String.class, "profileId", false, "PROFILE_ID");
        public final static Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Flags = new Property(6, int.class, "flags", false, "FLAGS");
        public final static Property LastSeenId = new Property(7, long.class, "lastSeenId", false, "LAST_SEEN_ID");
        public final static Property DeliveredId = new Property(8, long.class, "deliveredId", false, "DELIVERED_ID");
        public final static Property ReadId = new Property(9, long.class, "readId", false, "READ_ID");
        public final static Property DeletedUpToId = new Property(10, long.class, "deletedUpToId", false, "DELETED_UP_TO_ID");
        public final static Property Draft = new Property(11, String.class, "draft", false, "DRAFT");
    }

    public IcqContactDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PROFILE_ID, CONTACT_ID and all six number columns are NOT NULL. A null profileId or
        // contactId binds as NULL and makes the insert fail.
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
        // Uses the same IF NOT EXISTS choice as the table. A second row with equal PROFILE_ID and
        // CONTACT_ID fails the insert. Both columns are NOT NULL, so no NULL pair can slip past
        // the index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ICQ_CONTACT_DATA_PROFILE_ID_CONTACT_ID ON ICQ_CONTACT_DATA (PROFILE_ID,CONTACT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        // SQLite drops the unique index together with the table.
        db.execSQL("DROP TABLE IF EXISTS 'ICQ_CONTACT_DATA'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IcqContactData entity) {
        // The statement is reused. Clearing first makes each skipped null field bind as NULL
        // instead of keeping the last entity's value.
        stmt.clearBindings();
        Long rowId = entity.rowId;
        // With rowId null, SQLite assigns the next AUTOINCREMENT id.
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
        // These six fields are primitives, so they are always bound; a new object writes 0 in
        // each.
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
    public final Long getKey(IcqContactData entity) {
        // Null for a null entity or one not yet inserted.
        return entity == null ? null : entity.rowId;
    }

    @Override
    protected final Long updateKeyAfterInsert(IcqContactData entity, long rowId) {
        // Writes the new row id back so that later updates and deletes find the row.
        entity.rowId = rowId;
        return rowId;
    }

    @Override
    public final IcqContactData readEntity(Cursor cursor, int offset) {
        // offset lets the base class read from a cursor whose columns start partway along. For
        // example, offset 12 reads _id at column 12 and DRAFT at column 23.
        return new IcqContactData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alias
                cursor.getInt(offset + 5), // status
                cursor.getInt(offset + 6), // flags
                cursor.getLong(offset + 7), // lastSeenId
                cursor.getLong(offset + 8), // deliveredId
                cursor.getLong(offset + 9), // readId
                cursor.getLong(offset + 10), // deletedUpToId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // draft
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
    protected final void readEntity(Cursor cursor, IcqContactData entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class run update statements for IcqContactData.
        return true;
    }

    @Override
    protected final void attachEntity(IcqContactData entity) {
        // Keeps the base class's attach step, then stores this DAO in the entity's myDao, which
        // delete needs.
        super.attachEntity(entity);
        entity.myDao = this;
    }
}
