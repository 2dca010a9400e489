/*
 * Wraps ContactDialogs for one contact and host activity. show() builds the dialog and routes its
 * delete action to ContactActions.deleteContact.
 */
package ru.pelraro.instantmessanger.flat.dialog;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.ui.base.ContactHostActivity;
import ru.pelraro.util.ContactActions;
import ru.pelraro.util.dialogs.ContactDialogs;

/**
 * The menu of a contact, opened by a long press on its row.
 */
public class ContactMenuDialog {
    private final ContactHostActivity activity;
    private final IMContact contact;

    public ContactMenuDialog(ContactHostActivity activity, IMContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    public void show() {
        // Only onDelete is overridden; the dialog's other actions keep the behaviour
        // ContactDialogs.Actions gives them.
        ContactDialogs.create(contact, null).show(activity, new ContactDialogs.Actions() {
            @Override
            public void onDelete() {
                ContactActions.deleteContact(contact);
            }
        });
    }
}
