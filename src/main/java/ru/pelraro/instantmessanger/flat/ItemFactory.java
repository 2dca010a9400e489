/*
 * Chooses the row class for each contact and can rebuild a row list from an existing one. Module
 * holds one shared ItemFactory.
 */
package ru.pelraro.instantmessanger.flat;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.FastArrayList;

/**
 * Makes the contact rows: contacts of other networks get a NonIcqContactItem.
 */
public class ItemFactory {
    public ListItem create(IMContact contact) {
        // Only the row class differs here. Both kinds get the same ViewHolder layout through
        // ItemType.
        return contact.isNonIcqProtocol() ? new NonIcqContactItem(contact) : new ContactItem(contact);
    }

    /** New rows for the contacts of the given rows, in their order. */
    public FastArrayList<ListItem> createItems(FastArrayList<ListItem> items) {
        // The capacity is the input size. Rows with no contact, such as headers and the
        // create-chat button, are skipped, so the result can be shorter than the input.
        FastArrayList<ListItem> result = new FastArrayList<>(items.size);
        for (int i = 0; i < items.size; i++) {
            IMContact contact = items.get(i).getContact();
            if (contact != null) {
                result.add(create(contact));
            }
        }
        return result;
    }

    /** The list-building parts that AppComponents.itemModule holds. */
    public static final class Module {
        public final ItemFactory itemFactory = new ItemFactory();
    }
}
