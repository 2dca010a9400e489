/*
 * Each row kind and its holder factory live here. ItemAdapterBase.createView looks the type up by
 * ordinal, so reordering or inserting constants changes which view type numbers mean which rows.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The kinds of contact-list rows; the ordinal is the adapter's view type.
 */
public enum ItemType {
    Contact, NonIcqContact, ContactListSeparator, CreateGroupChatButton;

    /** Makes the row views of this type. */
    public ListItem.Holder createHolder(Context context, ViewGroup parent) {
        switch (this) {
            case ContactListSeparator:
                return new HeaderItem.Holder(context);
            case CreateGroupChatButton:
                return new CreateGroupChatItem.Holder(context);
            // Both Contact and NonIcqContact end up here, so both kinds of contact row share the
            // ViewHolder layout.
            default:
                return new ContactItem.ViewHolder(context);
        }
    }

    public static int getCount() {
        // This is the number of distinct view types an adapter must allow.
        return values().length;
    }
}
