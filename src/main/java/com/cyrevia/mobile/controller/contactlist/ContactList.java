/*
 * Gives one contact list per application context. save writes a contact through ContactUtils.
 * getContact first looks in the current profile and then falls back to the contact storage's
 * cache, so a contact can be found even when its profile is not the current one.
 */
package com.cyrevia.mobile.controller.contactlist;

import android.content.Context;

import ru.pelraro.instantmessanger.contacts.ContactUtils;
import ru.pelraro.instantmessanger.contacts.IMContact;

/** The contact list. One instance per process, made on first use from the application context. */
public class ContactList {
    private static volatile ContactList instance;

    public final Context context;

    ContactList(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stores the contact's changed state: cached at once, written to the database on its thread.
     * Every caller asks for the write (persist true).
     */
    public void save(IMContact contact, boolean persist) {
        // With persist false nothing happens here at all.
        if (persist) {
            ContactUtils.saveContact(contact);
        }
    }

    /** The known contact of the profile with this id, or null: the current profile's first, as Voip finds them, then the stored ones. */
    public IMContact getContact(String profileId, String contactId) {
        ru.pelraro.instantmessanger.icq.ICQProfile profile = ru.pelraro.components.AppComponents.profiles.getCurrentProfile();
        // The current profile is searched only when its profile id equals the one asked for;
        // otherwise the search goes straight to the stored contacts.
        IMContact contact = profile != null && profile.getProfileId().equals(profileId) ? profile.findContact(contactId) : null;
        // A contact that is in neither place gives whatever the cache returns for the pair, so
        // callers must expect null.
        return contact != null ? contact : com.cyrevia.mobile.controller.storage.ContactStorageProvider.getInstance(context).contactsController.getCache().get(profileId, contactId);
    }

    public static ContactList getInstance(Context context) {
        // The check is made once without the lock and again inside it, so racing threads build one
        // instance; a new application context gets a fresh one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            synchronized (ContactList.class) {
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new ContactList(context);
                }
            }
        }
        return instance;
    }
}
