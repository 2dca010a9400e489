/*
 * Reads every phone number from the device contacts, groups the numbers by display name and sends
 * them in one request over the profile's connection. The call blocks the caller for the whole read
 * and send. The outcome reaches the callback as a Boolean.
 */
package ru.pelraro.instantmessanger.scheduler.tasks;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.PhoneContactDescriptor;
import ru.pelraro.jproto.wim.dto.request.UpdatePhoneContactsRequest;
import ru.pelraro.toolkit.ResultCallback;
import ru.pelraro.util.Logger;

/** Uploads the phone's address book for a profile, so the server can match contacts. */
public final class ContactSyncScheduler {
    private static final ContactSyncScheduler INSTANCE = new ContactSyncScheduler();

    private ContactSyncScheduler() {
    }

    public static ContactSyncScheduler getInstance() {
        return INSTANCE;
    }

    /** Sends the whole address book on the calling thread; the callback gets whether it was sent. */
    public void syncProfile(ICQProfile profile, ResultCallback callback) {
        boolean sent = false;
        // The try also covers reading the contacts, so a failing query counts as not sent instead
        // of escaping.
        try {
            profile.connection.execute(new UpdatePhoneContactsRequest(readPhoneContacts()));
            sent = true;
        } catch (IOException | RuntimeException e) {
            Logger.warn("Contact sync failed: {}", e);
        }
        // Reached on success and on failure alike, so the callback runs once per call.
        callback.onResult(Boolean.valueOf(sent));
    }

    /** The address book's phone numbers, grouped by contact name. */
    static List<PhoneContactDescriptor> readPhoneContacts() {
        Map<String, List<ru.pelraro.jproto.wim.dto.Phone>> byName = new LinkedHashMap<>();
        // No selection and no sort order, so every phone row comes back. Column indexes 0, 1 and 2
        // follow this projection's order.
        Cursor cursor = App.getInstance().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, null);
        // A null cursor gives an empty list, and that empty list is still sent.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Rows without a name are grouped together under an empty name.
                    String name = cursor.getString(0) == null ? "" : cursor.getString(0);
                    List<ru.pelraro.jproto.wim.dto.Phone> phones = byName.get(name);
                    if (phones == null) {
                        phones = new ArrayList<>();
                        byName.put(name, phones);
                    }
                    // Only TYPE_MOBILE maps to "mobile"; every other type becomes "other". Rows
                    // (Ann, 1, mobile), (Bob, 2, home), (Ann, 3, work) give Ann [1 mobile, 3
                    // other], then Bob [2 other], because the map keeps first-seen order.
                    phones.add(new ru.pelraro.jproto.wim.dto.Phone(cursor.getString(1),
                            cursor.getInt(2) == Phone.TYPE_MOBILE ? "mobile" : "other"));
                }
            } finally {
                cursor.close();
            }
        }
        List<PhoneContactDescriptor> contacts = new ArrayList<>();
        for (Map.Entry<String, List<ru.pelraro.jproto.wim.dto.Phone>> entry : byName.entrySet()) {
            contacts.add(new PhoneContactDescriptor(entry.getKey(), entry.getValue()));
        }
        return contacts;
    }
}
