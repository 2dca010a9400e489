/*
 * Restores a PersistentObject from the PERSISTENT_OBJECT table. The row is matched by the class's
 * full name and its DATA column is parsed with AbstractPersistentObject.GSON. A missing row,
 * unreadable JSON or a JSON null all end in a fresh instance. onLoaded is called on the thread
 * that ran the task, with a non-null object.
 */
package ru.pelraro.instantmessanger.dao;

import android.database.Cursor;

import java.lang.reflect.Constructor;

import ru.pelraro.instantmessanger.dao.persist.task.AbstractPersistentObject;
import ru.pelraro.instantmessanger.dao.persist.task.PersistentObject;
import ru.pelraro.util.DebugUtils;

/**
 * Reads the object SaveTask stored for a class. When none is stored, or it cannot be read, a new
 * one made by the class's no-argument constructor is handed to onLoaded instead.
 */
public abstract class LoadTask implements Runnable {
    private final Class<? extends PersistentObject> type;

    @SuppressWarnings("unchecked")
    public LoadTask(Class type) {
        this.type = type;
    }

    protected abstract void onLoaded(PersistentObject data);

    @Override
    public void run() {
        // Stays null unless a row was found and parsed to a non-null object.
        PersistentObject result = null;
        Cursor cursor = DaoSessionProvider.Holder.getSession().getDatabase()
                .query("PERSISTENT_OBJECT", new String[]{"DATA"}, "TYPE = ?", new String[]{type.getName()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Only the first matching row is read. Because the key is type.getName(), renaming
                // or moving the class leaves its stored row unmatched, and the defaults are used.
                result = AbstractPersistentObject.GSON.fromJson(cursor.getString(0), type);
            }
        } catch (RuntimeException e) {
            DebugUtils.handleException(e);
        } finally {
            cursor.close();
        }
        // This covers both "no row" and "parse failed", since a RuntimeException from Gson is
        // reported and leaves result null.
        if (result == null) {
            try {
                Constructor<? extends PersistentObject> constructor = type.getDeclaredConstructor();
                // This lets classes with a private no-argument constructor be created. A class
                // without one fails here with IllegalStateException, and onLoaded is not called.
                constructor.setAccessible(true);
                result = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + type.getName(), e);
            }
        }
        onLoaded(result);
    }
}
