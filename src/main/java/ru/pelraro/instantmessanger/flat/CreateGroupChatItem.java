/*
 * A fixed action row rather than a contact row. It has no contact, a constant id, and a holder
 * whose text never changes. open() starts ContactPickerActivity with a plain intent and no extras.
 * Because getContact returns null, ItemAdapterBase's name filter leaves this row out whenever the
 * filter text is not empty, and ItemFactory.createItems skips it.
 */
package ru.pelraro.instantmessanger.flat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerActivity;
import ru.pelraro.util.AppUtils;

/**
 * The "create group chat" row at the top of the new-chat list; opening it opens the contact
 * picker in which the chat's members are chosen.
 */
public class CreateGroupChatItem implements ListItem {
    @Override
    public IMContact getContact() {
        return null;
    }

    @Override
    public long getId() {
        // The id is constant, so at most one such row can be told apart by id in a list.
        return -1;
    }

    @Override
    public ItemType getType() {
        return ItemType.CreateGroupChatButton;
    }

    public void open(Activity activity) {
        // The intent carries no extras, so the picker gets no preselected contacts from here.
        activity.startActivity(new Intent(activity, ContactPickerActivity.class));
    }

    static final class Holder implements ListItem.Holder {
        private final TextView view;

        Holder(Context context) {
            view = new TextView(context);
            view.setMinHeight(AppUtils.dpToPx(56));
            view.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
            view.setTextSize(16);
            // The text is set once in the constructor. bind has nothing to update, because every
            // instance looks the same.
            view.setTextColor(0xff1e88e5);
            view.setText(R.string.contact_picker_create_chat);
            view.setTag(this);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bind(ListItem item) {
        }
    }
}
