/*
 * Stores a chat's unsent text in the contact's own data and saves the contact through
 * ContactUtils; contacts of any other type are skipped.
 */
package com.cyrevia.mobile.controller.draft;

import android.text.TextUtils;

import ru.pelraro.instantmessanger.contacts.ContactUtils;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Keeps the unsent text of a chat with its contact row, which the contact storage writes.
 */
public final class DraftStorage {
    private DraftStorage() {
    }

    public static void saveDraft(IMContact contact, String text) {
        // Only ICQContact carries a draft field, so any other contact, or null, is ignored.
        if (!(contact instanceof ICQContact)) {
            return;
        }
        ICQContact icqContact = (ICQContact) contact;
        // TextUtils.equals treats two nulls as equal, so an unchanged draft, blank or not, causes
        // no save.
        if (TextUtils.equals(icqContact.getData().draft, text)) {
            return;
        }
        icqContact.getData().draft = text;
        ContactUtils.saveContact(contact);
    }
}
