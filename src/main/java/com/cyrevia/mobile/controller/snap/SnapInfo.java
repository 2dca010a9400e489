/*
 * Immutable pair of a contact id and the text the contact list shows for that contact's stories.
 */
package com.cyrevia.mobile.controller.snap;

/**
 * What the contact list knows of a contact's stories: whose they are and the text shown for them.
 */
public final class SnapInfo {
    private final String contactId;
    private final String text;

    public SnapInfo(String contactId, String text) {
        this.contactId = contactId;
        this.text = text;
    }

    public String getContactId() {
        return contactId;
    }

    public String getText() {
        return text;
    }

    /** Whether this info belongs to the snap's owner. */
    public boolean matches(UserSnap snap) {
        // A null contactId never matches, and a snap whose id is null never matches either. The
        // snap itself must not be null. For example, info for "42" matches a snap whose getId() is
        // "42".
        return contactId != null && contactId.equals(snap.getId());
    }
}
