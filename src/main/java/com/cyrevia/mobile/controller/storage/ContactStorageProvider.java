/*
 * Lazily makes and holds the process's single ContactStorage, using double-checked locking on the
 * provider class.
 */
package com.cyrevia.mobile.controller.storage;

import android.content.Context;

/**
 * The process's one ContactStorage.
 */
public final class ContactStorageProvider {
    private static volatile ContactStorage instance;

    private ContactStorageProvider() {
    }

    public static ContactStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactStorageProvider.class) {
                if (instance == null) {
                    // The storage is created without any context, so the one built first serves
                    // every later caller whatever context they pass.
                    instance = new ContactStorage();
                }
            }
        }
        return instance;
    }
}
