/*
 * Finds a contact by first picking the user's profile whose aim id matches and then searching only
 * that profile's contacts.
 */
package com.cyrevia.mobile.controller.contact;

import android.content.Context;

import com.cyrevia.mobile.controller.Profiles;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * Finds contacts in the user's profiles.
 */
public class ContactController {

    /**
     * The context field is left unset here; ContactController_ fills it with the application
     * context.
     */
    Context context;

    /** The contact with this id in the profile with this aim id, or null. */
    public IMContact getContact(String aimId, String contactId) {
        for (ICQProfile profile : Profiles.getInstance(context).profiles) {
            // The first profile with a matching aim id decides the answer: if the contact is not
            // found there, the result is null even when another profile holds it.
            if (profile.getAimId().equals(aimId)) {
                return profile.findContact(contactId);
            }
        }
        return null;
    }
}
