/*
 * In-memory map of contacts keyed by profile id and contact id together; the map is a
 * ConcurrentHashMap, so threads may put and get without extra locking.
 */
package com.cyrevia.mobile.controller.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * The contacts known in memory, by profile id and contact id.
 */
public class ContactCache {
    /**
     * ConcurrentHashMap rejects null values, so put with a null contact throws.
     */
    private final Map<String, IMContact> contacts = new ConcurrentHashMap<String, IMContact>();

    private static String key(String profileId, String contactId) {
        // A newline separates the two ids, so ("p1", "c7") becomes "p1\nc7" and ("a", "bc") stays
        // apart from ("ab", "c") as long as no id contains a newline; a null id becomes "null".
        return profileId + '\n' + contactId;
    }

    public void put(IMContact contact) {
        contacts.put(key(contact.getProfileId(), contact.getContactId()), contact);
    }

    public IMContact get(String profileId, String contactId) {
        return contacts.get(key(profileId, contactId));
    }
}
