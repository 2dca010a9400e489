/*
 * Carries a single contact to subscribers. The field is final, but the contact it points to can
 * still change.
 */
package ru.pelraro.instantmessanger.event;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Posted on the app's event bus when a contact's stored state changed.
 */
public class ContactChangedEvent {
    public final IMContact contact;

    public ContactChangedEvent(IMContact contact) {
        this.contact = contact;
    }
}
