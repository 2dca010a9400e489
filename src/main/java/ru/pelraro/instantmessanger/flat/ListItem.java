/*
 * Every row in a contact list supplies a contact (or null), an id and its ItemType. Each row view
 * stores its Holder as its plain tag, which getHolder reads back.
 */
package ru.pelraro.instantmessanger.flat;

import android.view.View;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row of a contact list: a contact, a section header or an action.
 */
public interface ListItem {
    /** The row's contact, or null for rows that show none. */
    IMContact getContact();

    long getId();

    ItemType getType();

    /** The holder of a row view made by this item's type. */
    default Holder getHolder(View view) {
        // All holders shown set the view's plain tag to themselves. A view whose tag is anything
        // else makes this cast throw.
        return (Holder) view.getTag();
    }

    /** The views of one row; kept as the row view's tag. */
    interface Holder {
        View getView();

        void bind(ListItem item);
    }
}
