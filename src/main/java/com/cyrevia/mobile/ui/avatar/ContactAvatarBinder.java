/*
 * Derives an avatar's name and colour from a contact and pushes them to a ContactAvatarView
 * listener. A given contact id always yields the same hue.
 */
package com.cyrevia.mobile.ui.avatar;

import android.graphics.Color;

import com.cyrevia.mobile.ui.contact.ContactAvatarView;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Shows a contact on an avatar view: its name's letter on a colour that its id picks.
 */
public class ContactAvatarBinder {

    public void bind(IMContact contact, ContactAvatarView.ContactListener listener) {
        // Without a contact the view gets an empty name, so it draws no letter, on the same light
        // grey that the view starts with.
        if (contact == null) {
            listener.onContact("", Color.LTGRAY);
            return;
        }
        // Clearing the sign bit keeps the hash non-negative, so the remainder always falls in
        // 0..359, a valid HSV hue.
        float hue = (contact.getContactId().hashCode() & 0x7fffffff) % 360;
        // Fixed saturation 0.5 and value 0.8 keep every hue at a similar mid brightness under the
        // white letter.
        listener.onContact(contact.getName(), Color.HSVToColor(new float[]{hue, 0.5f, 0.8f}));
    }
}
