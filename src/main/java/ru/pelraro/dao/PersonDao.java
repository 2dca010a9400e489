package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.f;

/**
 * Maps Person to PERSON, keyed by uin. Column positions are shared by Properties, createTable, the binder and the cursor
 * readers.
 */
public class PersonDao extends a_2<Person, String> {
    public static final String TABLENAME = "PERSON";

    public static class Properties {
        public final static f Uin = new f(0, String.class, "uin", true, "UIN");
        public final static f Name = new f(1, String.class, "name", false, "NAME");
    }

    public PersonDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PERSON' (" + //
                "'UIN' TEXT PRIMARY KEY NOT NULL ," + // 0: uin
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'PERSON'");
    }

    @Override
    protected final void a(SQLiteStatement stmt, Person entity) {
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
    public final String cx(Person entity) {
        return entity == null ? null : entity.uin;
    }

    @Override
    protected final String b(Person entity, long rowId) {
        return entity.uin;
    }

    @Override
    public final Person e(Cursor cursor) {
        return new Person( //
                cursor.isNull(0) ? null : cursor.getString(0), // uin
                cursor.isNull(1) ? null : cursor.getString(1) // name
        );
    }

    @Override
    public final String f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getString(0);
    }
}
