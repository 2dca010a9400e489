/*
 * create wraps a contact, and show builds an AlertDialog titled with the contact's name whose
 * single item is the delete entry. Picking that item calls Actions.onDelete, and AlertDialog
 * dismisses itself after an item click.
 */
package ru.pelraro.util.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.R;
import ru.pelraro.instantmessanger.contacts.IMContact;

/** The menu of actions offered for a contact, titled with its name. */
public final class ContactDialogs {

    /** Told about changes the menu makes to the contact. */
    public interface Listener {
    }

    /** What the menu's items do. */
    public interface Actions {
        void onDelete();
    }

    private final IMContact contact;

    private ContactDialogs(IMContact contact) {
        this.contact = contact;
    }

    public static ContactDialogs create(IMContact contact, Listener listener) {
        return new ContactDialogs(contact);
    }

    /**
     * context must be one that can show a dialog, such as an activity.
     */
    public void show(Context context, final Actions actions) {
        CharSequence[] items = {context.getString(R.string.contact_menu_delete)};
        new AlertDialog.Builder(context)
                .setTitle(contact.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is only one item, so which is always 0 and is not checked.
                        actions.onDelete();
                    }
                })
                .show();
    }
}
