/*
 * Turns the object into JSON and stores it as one row keyed by the object's runtime class name,
 * which is the key LoadTask queries. A load therefore finds this row only if it asks for the same
 * class.
 */
package ru.pelraro.instantmessanger.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;

/**
 * Writes an object as JSON into PERSISTENT_OBJECT under its class name, replacing the earlier copy.
 * Run it on the database thread.
 */
public class SaveTask<T extends AbstractPersistentObject> implements Runnable {
    private final T object;

    public SaveTask(T object) {
        this.object = object;
    }

    @Override
    public void run() {
        final String json;
        // Serializing under the object's monitor keeps code that locks the same object from
        // changing it while it is being read.
        synchronized (object) {
            json = object.toJson();
        }
        ContentValues values = new ContentValues();
        values.put("TYPE", object.getClass().getName());
        values.put("DATA", json);
        // CONFLICT_REPLACE only replaces an existing row when the insert breaks a key or unique
        // constraint. Keeping one row per class therefore depends on TYPE being constrained that
        // way.
        DaoSessionProvider.Holder.getSession().getDatabase()
                .insertWithOnConflict("PERSISTENT_OBJECT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
