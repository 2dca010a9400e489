/*
 * Shares one Gson for writing (toJson) and reading (LoadTask). Because Gson.toJson(Object) uses
 * the runtime class, subclasses get all their fields written without overriding anything.
 */
package ru.pelraro.instantmessanger.dao.persist.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.pelraro.util.Gsonable;

/**
 * A PersistentObject stored as JSON. Map keys that are objects are written as JSON too, so they
 * read back.
 */
public abstract class AbstractPersistentObject implements PersistentObject, Gsonable {
    public static final Gson GSON = new GsonBuilder().enableComplexMapKeySerialization().create();

    public String toJson() {
        return GSON.toJson(this);
    }
}
