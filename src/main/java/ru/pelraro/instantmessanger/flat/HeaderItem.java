/*
 * A title-only row. ItemType.ContactListSeparator maps to this Holder, which shows the item's
 * title. getContact returns null, so a non-empty name filter drops headers and
 * ItemFactory.createItems skips them.
 */
package ru.pelraro.instantmessanger.flat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.util.AppUtils;

/**
 * A section header row showing its title.
 */
public class HeaderItem implements ListItem {
    final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public IMContact getContact() {
        return null;
    }

    @Override
    public long getId() {
        // The id is the title's hash, so two headers with the same title get the same id.
        return title.hashCode();
    }

    @Override
    public ItemType getType() {
        return ItemType.ContactListSeparator;
    }

    static final class Holder implements ListItem.Holder {
        private final TextView view;

        Holder(Context context) {
            view = new TextView(context);
            // The padding is 12dp above and 4dp below, so the title sits close to the rows it
            // heads.
            view.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(12), AppUtils.dpToPx(16), AppUtils.dpToPx(4));
            view.setTextColor(0xff1e88e5);
            view.setTag(this);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void bind(ListItem item) {
            // The cast holds because only ContactListSeparator items are bound to this holder.
            // Binding any other ListItem here throws ClassCastException.
            view.setText(((HeaderItem) item).title);
        }
    }
}
