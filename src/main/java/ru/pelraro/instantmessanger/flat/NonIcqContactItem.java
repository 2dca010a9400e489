/*
 * Reuses ContactItem's contact and id but reports its own view type. open() hands the contact to
 * FragmentNavigator.openChat, with null as the third argument.
 */
package ru.pelraro.instantmessanger.flat;

import android.app.Activity;

import com.cyrevia.mobile.controller.FragmentNavigator;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row for a contact of another network (phone, SMS); opening it opens the chat with it.
 */
public class NonIcqContactItem extends ContactItem {
    public NonIcqContactItem(IMContact contact) {
        super(contact);
    }

    /**
     * ItemType.createHolder still gives this type a ContactItem.ViewHolder, so the row looks the
     * same but is recycled apart from ICQ rows.
     */
    @Override
    public ItemType getType() {
        return ItemType.NonIcqContact;
    }

    public void open(Activity activity) {
        FragmentNavigator.openChat(activity, getContact(), null);
    }
}
