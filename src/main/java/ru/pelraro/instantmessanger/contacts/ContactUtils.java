package ru.pelraro.instantmessanger.contacts;

/**
 * What a contact's chat supports.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    /** Group chats count how many members read a message; a one-to-one chat shows delivery only. */
    public static boolean supportsReadsCount(ICQContact contact) {
        return contact != null && contact.isGroupChat();
    }
}
