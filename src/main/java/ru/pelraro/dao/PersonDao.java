/*
 * Copies Person to and from PERSON for the DAO base class. Unlike the tables keyed by _id, the key
 * here is the text column UIN, which the caller must set before insert. The database assigns no
 * key, so updateKeyAfterInsert only hands the uin back. bindValues uses statement indices 1 and 2
 * for columns 0 and 1.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Person to PERSON, keyed by uin. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class PersonDao extends AbstractDao<Person, String> {
    public static final String TABLENAME = "PERSON";

    public static class Properties {
        public final static Property Uin = new Property(0, String.class, "uin", true, "UIN");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UIN is PRIMARY KEY NOT NULL, so a plain insert fails when uin is null or when that uin
        // is already stored.
        db.execSQL("CREATE TABLE " + constraint + "'PERSON' (" + //
                "'UIN' TEXT PRIMARY KEY NOT NULL ," + // 0: uin
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'PERSON'");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Person entity) {
        // Clearing first keeps a null name from taking the value bound for the previous entity.
        stmt.clearBindings();
        String uin = entity.uin;
        if (uin != null) {
            stmt.bindString(1, uin);
        }
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public final String getKey(Person entity) {
        return entity == null ? null : entity.uin;
    }

    @Override
    protected final String updateKeyAfterInsert(Person entity, long rowId) {
        // The SQLite row id is ignored. The key is the uin the caller supplied, and the entity is
        // left unchanged.
        return entity.uin;
    }

    @Override
    public final Person readEntity(Cursor cursor, int offset) {
        return new Person( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uin
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
    }

    @Override
    public final String readKey(Cursor cursor, int offset) {
        // Reads the key as text from column offset + 0, which matches Uin's position in
        // Properties.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, Person entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
