/*
 * Each constant pairs a ContactListProvider, made from a contact predicate, a view id, a checkbox
 * flag and an empty-view flag, with a tap handler. The picker fragment calls createListProvider to
 * fill its list and onContactClick on each tap.
 */
package ru.pelraro.instantmessanger.flat.picker;

import com.cyrevia.mobile.controller.FragmentNavigator;
import com.google.common.base.Predicate;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerFragment;
import ru.pelraro.util.ContactActions;

/**
 * What a contact picker lists and what a tap on a contact does.
 */
public enum ContactPickerMode {
    /** The people of the contact list, to start a chat with (or to add to the given chat). */
    CREATE_CHAT {
        @Override
        public ContactListProvider createListProvider() {
            return new ContactListProvider(new Predicate<IMContact>() {
                @Override
                public boolean apply(IMContact contact) {
                    // Excludes ignored contacts and conferences, so only people in the list can be
                    // picked.
                    return contact.isInContactList() && !contact.isIgnored() && !contact.isConference();
                }
            }, R.id.contact_picker_new_chat, true, false);
        }

        @Override
        public void onContactClick(IMContact contact, ContactPickerFragment fragment) {
            FragmentNavigator.openChat(fragment.getActivity(), contact, null);
            // Closes the picker after the chat opens, so back returns past it.
            fragment.finish();
        }
    },
    /** The ignored contacts; a tap asks whether to stop ignoring the contact. */
    IGNORE_LIST {
        @Override
        public ContactListProvider createListProvider() {
            return new ContactListProvider(new Predicate<IMContact>() {
                @Override
                public boolean apply(IMContact contact) {
                    // The exact complement of the ignore check used by CREATE_CHAT's predicate.
                    return contact.isIgnored();
                }
            }, R.id.contact_picker_ignored, false, true);
        }

        @Override
        public void onContactClick(IMContact contact, ContactPickerFragment fragment) {
            // The picker stays open, and the list refreshes through the provider's update
            // predicate once the contact's ignore state changes.
            ContactActions.confirmToggleIgnore(fragment.getActivity(), contact);
        }
    };

    public abstract ContactListProvider createListProvider();

    public abstract void onContactClick(IMContact contact, ContactPickerFragment fragment);
}
