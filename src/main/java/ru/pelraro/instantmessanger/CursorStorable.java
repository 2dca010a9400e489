/*
 * Implementors load themselves from a Cursor row and save their fields into ContentValues;
 * RestoreException is a checked exception carrying a message.
 */
package ru.pelraro.instantmessanger;

import android.content.ContentValues;
import android.database.Cursor;

public interface CursorStorable {
    void readFrom(Cursor cursor);

    void writeTo(ContentValues values);

    public static class RestoreException extends Exception {
        public RestoreException(String message) {
            super(message);
        }
    }
}
