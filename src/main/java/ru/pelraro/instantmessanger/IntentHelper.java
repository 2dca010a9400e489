/*
 * Puts a contact into an intent through AppData.putContact and adds the boolean video flag under
 * EXTRA_VIDEO for the opened screen to read.
 */
package ru.pelraro.instantmessanger;

import android.content.Intent;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Extras that screens opened for a contact read back.
 */
public final class IntentHelper {
    public static final String EXTRA_VIDEO = "video";

    private IntentHelper() {
    }

    public static void putContactExtras(Intent intent, IMContact contact, boolean video) {
        AppData.putContact(intent, contact);
        intent.putExtra(EXTRA_VIDEO, video);
    }
}
