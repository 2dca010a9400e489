/*
 * Holds one contact's range of message ids as an immutable value whose equality covers the contact
 * and both ids. The factories set the conventions that the static checks read: a fromId of -1
 * means the range starts at the latest message, and toId defaults to 0.
 */
package com.cyrevia.mobile.controller.history;

import ru.pelraro.instantmessanger.contacts.IMContact;

public class HistoryBlock {
    public final IMContact contact;
    public final long fromId;
    public final long toId;

    public HistoryBlock(IMContact contact, long fromId, long toId) {
        this.contact = contact;
        this.fromId = fromId;
        this.toId = toId;
    }

    /**
     * True for values from Integer.MIN_VALUE to Integer.MAX_VALUE, both included; -1 fits.
     */
    public static boolean fitsInt(long value) {
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
    }

    public static HistoryBlock ofContact(IMContact contact) {
        // This gives fromId -1 and toId 0, so isFromLatest is true and isSingleMessage is false.
        return create(contact, -1);
    }

    public static HistoryBlock empty(IMContact contact) {
        // Both ids are 0, so isSingleMessage reports true for this block.
        return new HistoryBlock(contact, 0, 0);
    }

    public static HistoryBlock create(IMContact contact, long fromId) {
        return new HistoryBlock(contact, fromId, 0);
    }

    public static boolean isFromLatest(HistoryBlock block) {
    	return block.fromId == -1;
    }
    
    public static boolean isSingleMessage(HistoryBlock block) {
    	return block.toId == block.fromId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryBlock that = (HistoryBlock) o;

        return fromId == that.fromId && toId == that.toId && contact.equals(that.contact);

    }

    @Override
    public int hashCode() {
        int result = contact.hashCode();
        // Each long is folded to an int by XORing its high and low 32 bits.
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        result = 31 * result + (int) (toId ^ (toId >>> 32));
        return result;
    }
}
