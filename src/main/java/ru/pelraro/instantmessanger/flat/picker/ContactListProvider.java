/*
 * Gives each picker mode its list contents and display settings. loadItems filters the current
 * profile's contacts with the mode's predicate, sorts them with ContactComparator and turns each
 * into a ListItem through the item factory. The flags and view id are passed in by
 * ContactPickerMode and only read back through getters. Two static helpers cover building items
 * from an existing list and the empty hint's tap.
 */
package ru.pelraro.instantmessanger.flat.picker;

import android.content.Context;
import android.content.Intent;

import com.cyrevia.mobile.controller.FragmentNavigator;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ContactComparator;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.ListItem;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.FastArrayList;

/**
 * The contacts a picker mode lists: the current profile's contacts that the mode's predicate
 * accepts, sorted by name.
 */
public class ContactListProvider {
    /**
     * The same predicate decides both which contacts are listed and which changes redraw the list.
     */
    private final Predicate<IMContact> shown;
    private final int viewId;
    private final boolean checkboxes;
    private final boolean hidesEmptyView;

    public ContactListProvider(Predicate<IMContact> shown, int viewId, boolean checkboxes, boolean hidesEmptyView) {
        this.shown = shown;
        this.viewId = viewId;
        this.checkboxes = checkboxes;
        this.hidesEmptyView = hidesEmptyView;
    }

    /**
     * Appends to target without clearing it, so the caller empties the list first if it must not
     * keep old items.
     */
    public void loadItems(FastArrayList<ListItem> target) {
        ICQProfile profile = AppComponents.profiles.getCurrentProfile();
        // With no signed-in profile nothing is added, and the list shows whatever target already
        // held.
        if (profile == null) {
            return;
        }
        List<IMContact> contacts = new ArrayList<>();
        for (IMContact contact : profile.getContacts()) {
            if (shown.apply(contact)) {
                contacts.add(contact);
            }
        }
        // Sorting happens before items are made, so target receives them in the comparator's
        // order.
        Collections.sort(contacts, new ContactComparator());
        for (IMContact contact : contacts) {
            target.add(AppComponents.itemModule.itemFactory.create(contact));
        }
    }

    /** Contacts listed in a second section; null lists them all in one. */
    public Predicate<IMContact> getFilterPredicate() {
        // Always null here, so every mode lists its contacts in a single section.
        return null;
    }

    /** The contacts whose changes redraw the list. */
    public Predicate<IMContact> getUpdatePredicate() {
        return shown;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean hidesEmptyView() {
        return hidesEmptyView;
    }

    public boolean showsCheckboxes() {
        return checkboxes;
    }

    public static void buildItems(FastArrayList<ListItem> contacts, FastArrayList<ListItem> target) {
        // Converts the given items in one call to the item factory and appends the result to
        // target.
        target.addAllItems(AppComponents.itemModule.itemFactory.createItems(contacts));
    }

    /** The empty list's hint leads to the main screen, where people are found and added. */
    public static void onEmptyViewClick() {
        // Starts from the application context, not an activity.
        Context context = App.getInstance();
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a non-Activity
        // context.
        context.startActivity(FragmentNavigator.createIntent(context, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
