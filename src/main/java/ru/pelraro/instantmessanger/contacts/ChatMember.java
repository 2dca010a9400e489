/*
 * Holds a member's contact id, a role that starts as member, and a creator flag that starts false.
 */
package ru.pelraro.instantmessanger.contacts;

import ru.pelraro.instantmessanger.roles.ChatRole;

/**
 * One member of a conference with the member's role there.
 */
public class ChatMember {
    public final String contactId;
    public ChatRole role = ChatRole.member;
    public boolean creator;

    public ChatMember(String contactId) {
        this.contactId = contactId;
    }
}
