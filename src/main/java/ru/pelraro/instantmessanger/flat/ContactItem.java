/*
 * Turns one IMContact into a list row. The item carries the contact and a row id, and
 * ItemType.Contact leads ItemAdapterBase to build a ViewHolder. The holder lays out a name and a
 * check box in code and stores itself as the view's tag, so ListItem.getHolder can find it again.
 * bind then fills the name and sets the check box for the item shown.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.ContactActions;

/**
 * A contact row: the contact's name and, in pickers, a check box.
 */
public class ContactItem implements ListItem, ContactRowItem {
    private final IMContact contact;

    public ContactItem(IMContact contact) {
        this.contact = contact;
    }

    @Override
    public IMContact getContact() {
        return contact;
    }

    @Override
    public long getId() {
        // The id mixes both ids with a newline between them, so profile "1" with contact "23"
        // hashes "1\n23" and stays apart from profile "12" with contact "3". It is an int hash
        // widened to long, so two contacts can still collide.
        return (contact.getProfileId() + '\n' + contact.getContactId()).hashCode();
    }

    @Override
    public ItemType getType() {
        return ItemType.Contact;
    }

    public static class ViewHolder implements ListItem.Holder {
        public final View view;
        public final NameView nameView;
        public final CheckBox checkBox;

        public ViewHolder(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The row is at least 56dp tall with 16dp side padding. Because the name gets weight 1
            // and zero width, it takes all the space the check box leaves.
            row.setMinimumHeight(AppUtils.dpToPx(56));
            row.setPadding(AppUtils.dpToPx(16), 0, AppUtils.dpToPx(16), 0);
            nameView = new NameView(context);
            nameView.setTextSize(16);
            nameView.setTextColor(0xde000000);
            checkBox = new CheckBox(context);
            // The box neither takes clicks nor focus, so taps and key focus go to the row and its
            // list rather than toggling the box directly.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(nameView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(checkBox);
            // ListItem.getHolder reads this tag back, so it must stay the holder.
            row.setTag(this);
            view = row;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bind(ListItem item) {
            // The list form never shows a check box and passes unchecked.
            bind(item.getContact(), false, false);
        }

        public void bind(IMContact contact, boolean checkbox, boolean checked) {
            nameView.setText(ContactActions.getDisplayName(contact, nameView, false));
            AppUtils.setVisible(checkBox, checkbox);
            // The checked state is set even when the box is hidden, so a reused row never carries
            // a tick over from the contact it showed before.
            checkBox.setChecked(checked);
        }
    }

    /** The contact's name; official accounts are shown in bold. */
    public static class NameView extends TextView {
        public NameView(Context context) {
            super(context);
        }

        public void setOfficialAccount(boolean official) {
            // A null typeface keeps the default family. Setting NORMAL explicitly undoes the bold
            // left on a reused view by an official contact.
            setTypeface(null, official ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
