/*
 * Shows a searchable list of contacts to pick from, with its contents and click handling set by a
 * ContactPickerMode taken from the fragment arguments. onCreate reads the mode, the current
 * profile, an optional conference and the pre-selected contacts from the arguments, and builds a
 * ContactListProvider from the mode. onViewCreated sets up the toolbar, search view, adapter and
 * click listeners. reloadContacts fills pooled lists from the provider, may wrap them with
 * headers, gives them to the adapter and reapplies the search text. The needsLoad flag blocks
 * reloads while conference members are loading, and selectedContacts is shared by the adapter's
 * checkboxes, the saved state and the member loader.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.instantmessanger.ui.base.ContactHostActivity;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ContactDescriptor;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.requests.ContactEventListener;
import ru.pelraro.instantmessanger.event.ContactChangedEvent;
import ru.pelraro.instantmessanger.flat.ContactItem;
import ru.pelraro.instantmessanger.flat.ContactRowItem;
import ru.pelraro.instantmessanger.flat.CreateGroupChatItem;
import ru.pelraro.instantmessanger.flat.HeaderItem;
import ru.pelraro.instantmessanger.flat.ItemAdapterBase;
import ru.pelraro.instantmessanger.flat.ItemType;
import ru.pelraro.instantmessanger.flat.ListItem;
import ru.pelraro.instantmessanger.flat.NonIcqContactItem;
import ru.pelraro.instantmessanger.flat.picker.ContactListProvider;
import ru.pelraro.instantmessanger.flat.picker.ContactPickerMode;
import ru.pelraro.instantmessanger.flat.dialog.ContactMenuDialog;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.toolkit.callback.Callback;
import ru.pelraro.toolkit.bus.listener.ContactChangeListener;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.ShadowOutlineProvider;
import ru.pelraro.util.ui.ItemDecoration;
import ru.pelraro.widget.HeaderAdapter;
import ru.pelraro.widget.list.DividerDecorationTask;
import ru.pelraro.widget.list.SearchableListFragment;

public class ContactPickerFragment extends SearchableListFragment {
    public ContactListProvider listProvider;

    protected ICQProfile profile;
    protected ChatParticipant conference;
    /**
     * Contacts drawn as checked. onActivityCreated fills it from the conference members or the
     * initial contacts, onViewStateRestored replaces it with the saved descriptors, and the member
     * loader adds to it. Because it is a HashSet, merging the same contact twice leaves one entry.
     */
    private final Set<IMContact> selectedContacts = new HashSet<>();
    /**
     * Contacts resolved in onCreate from the "selected_contacts" or "contact_id" argument, with
     * ids the profile cannot find dropped. They are used only when no conference is set.
     */
    private List<IMContact> initialContacts;
    public ContactAdapter adapter;
    /**
     * Set only when the view is created without saved state, and cleared after the first automatic
     * expansion, so the search bar opens by itself at most once per fresh start.
     */
    private boolean expandSearchOnStart;
    public ViewGroup emptyView;
    public ViewGroup contentView;
    /**
     * Written by the query listener and read in ContactAdapter.notifyDataSetInvalidated, which
     * uses it to choose which view to hide.
     */
    public boolean queryEmpty = false;
    /**
     * Marks that a query change still has to swap the empty and content views. The next adapter
     * invalidation does the swap and clears this flag.
     */
    public boolean pendingEmptyUpdate = false;
    /**
     * False while conference members are loading; reloadContacts returns at once then.
     * WeakFragmentListener.onContactsUpdated sets it back to true.
     */
    public boolean needsLoad = true;
    MenuItem searchItem;
    public SearchView searchView;
    ContactPickerMode mode = ContactPickerMode.CREATE_CHAT;
    /**
     * Wraps reloadContacts so profileListener can post it through DatabaseGuard instead of running
     * it inline.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            reloadContacts();
        }
    };
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the drag state hides the keyboard, so flinging or settling after the finger
            // lifts does nothing here.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                AppUtils.hideSoftInput(searchView);
            }
        }
    };
    public final Callback profileListener = new Callback() {
        @Override
        public final void invoke(Object sender, Object args) {
            // Registered on ICQProfile.ignoreListEvent only in IGNORE_LIST mode. It ignores sender
            // and args and schedules a full reload.
            DatabaseGuard.post(refreshRunnable);
        }
    };

    private static void addHeader(FastArrayList<ListItem> target, String title) {
        target.add(new HeaderItem(title));
    }

    /**
     * Re-runs the current search text against freshly set items and attaches the scroll listener
     * once. onPause detaches the listener.
     */
    private void applyQueryFilter() {
        // Filters first so the new items match the visible query. Removing before adding keeps one
        // registration, since this runs from both onResume and every reload.
        filter(searchView.getQuery());
        super.recyclerView.removeOnScrollListener(scrollListener);
        super.recyclerView.addOnScrollListener(scrollListener);
    }

    private void addSelectedContacts(Collection<? extends IMContact> contacts) {
        selectedContacts.addAll(contacts);
    }

    /**
     * Builds the adapter contents from the provider and then reapplies the current query. When the
     * provider has no filter predicate, the loaded items go to the adapter unchanged. Otherwise
     * the list is the optional create-chat row, a header, factory-built items for every loaded
     * entry, a second header, and then rows built from the entries that pass the predicate.
     */
    private void reloadContacts() {
        if (!needsLoad) {
            return;
        }

        selectedContacts.size();
        // Taken from the shared pool. The outer finally returns it to the pool even if loading or
        // building throws.
        FastArrayList<ListItem> buddies = AppComponents.listPool.acquire();
        boolean buddiesEmpty;

        try {
            listProvider.loadItems(buddies);
            // Emptiness is recorded here because the list is back in the pool by the time the
            // empty-view check below runs.
            buddiesEmpty = buddies.isEmpty();
            final Predicate<IMContact> predicate = listProvider.getFilterPredicate();

            // Without a view the adapter is left alone, but the pooled list is still released and
            // the progress still hidden below.
            if (getView() != null) {
                if (predicate == null) {
                    adapter.setItems(buddies);
                } else {
                    FastArrayList<ListItem> items = AppComponents.listPool.acquire();

                    // room for the create chat item and both headers
                    items.ensureCapacity(2 + (mode == ContactPickerMode.CREATE_CHAT ? 1 : 0) + buddies.size);
                    FastArrayList<ListItem> filteredBuddies = AppComponents.listPool.acquire();

                    try {
                        // Keeps in filteredBuddies only the items whose contact passes the
                        // provider's predicate.
                        buddies.filter(new Predicate<ListItem>() {
                            @Override
                            public final boolean apply (ListItem item) {
                                return predicate.apply(item.getContact());
                            }
                        }, filteredBuddies);

                        // The create-group-chat row comes first and appears in CREATE_CHAT mode
                        // only.
                        if (mode == ContactPickerMode.CREATE_CHAT) {
                            items.add(new CreateGroupChatItem());
                        }

                        // Headers and factory-built items appear only when the provider returned
                        // something. With nothing loaded, the filtered rows are empty too, so only
                        // the create-chat row can remain.
                        if (buddies.size > 0) {
                            addHeader(items, getResources().getString(2131361995));
                            items.addAllItems(AppComponents.itemModule.itemFactory.createItems(buddies));
                            addHeader(items, getResources().getString(2131362001));
                        }
                        FastArrayList<ListItem> otherContacts = AppComponents.listPool.acquire();
                        ContactListProvider.buildItems(filteredBuddies, otherContacts);
                        items.addAllItems(otherContacts);

                        // The adapter takes the assembled list before the finally block hands the
                        // temporary pooled lists back.
                        adapter.setItems(items);

                        AppComponents.listPool.release(otherContacts);
                    } finally {
                        AppComponents.listPool.release(filteredBuddies);
                        AppComponents.listPool.release(items);
                    }
                }

                // adapter.getCount includes headers and the create-chat row. Example: 51 rows in
                // CREATE_CHAT mode let the search expand, while 50 do not.
                boolean showSearch = (mode == ContactPickerMode.CREATE_CHAT
                    && adapter.getCount() > 50);
                // automatically expand search bar
                if (expandSearchOnStart && showSearch) {
                    searchItem.expandActionView();
                    expandSearchOnStart = false;
                    AppUtils.showSoftInputDelayedShort(searchView);
                }

                // Runs again after new items are set, so a query typed earlier still filters the
                // fresh list.
                applyQueryFilter();
            }

        } finally {
            AppComponents.listPool.release(buddies);
        }

        // Hides the progress shown in onCreate while conference members load, and does so even
        // when no view existed for the reload.
        final ContactHostActivity activity = hostActivity;
        if (activity != null) {
            activity.hideProgress();

            selectedContacts.size();
            // Switches to the empty view only when the provider returned nothing. A non-empty load
            // leaves visibility to the adapter's invalidation handling.
            if (buddiesEmpty) {
                AppUtils.setVisible(contentView, false);
                setEmptyView(emptyView);
            }
        }
    }

    final void filter(CharSequence constraint) {
        // Runs the adapter's Filter with the given text. It is called for each query change and
        // after each reload.
        adapter.getFilter().filter(constraint);
    }

    @Override
    public final boolean shouldShowSearch() {
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreate, so conference and initialContacts are already resolved. Conference
        // members take priority, and initial contacts are used only without a conference.
        super.onActivityCreated(savedInstanceState);

        if (conference != null) {
            addSelectedContacts(conference.getMembers());
        } else if (initialContacts != null) {
            addSelectedContacts(initialContacts);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing or empty mode string keeps the CREATE_CHAT default. An unknown name makes
            // valueOf throw IllegalArgumentException, which is caught here and leaves the default
            // in place.
            String contactPickerModeString = getArguments().getString("mode");
            if (!TextUtils.isEmpty(contactPickerModeString)) {
                mode = ContactPickerMode.valueOf(contactPickerModeString);
            }
        } catch (IllegalArgumentException ignored) {
        }

        Bundle arguments = getArguments();
        profile = AppComponents.profiles.getCurrentProfile();

        // An id from "chat_id" is looked up in the current profile and cast to ChatParticipant.
        String conferenceId = arguments.getString("chat_id");
        if (!TextUtils.isEmpty(conferenceId)) {
            conference = (ChatParticipant) profile.findContact(conferenceId);
        }
        List<IMContact> addition = new ArrayList<>();
        // When present, "selected_contacts" is used and "contact_id" is ignored. A null array
        // leaves the addition list empty.
        if (arguments.containsKey("selected_contacts")) {
            String[] contactIds = arguments.getStringArray("selected_contacts");
            if (contactIds != null) {
                for (String contactId : contactIds) {
                    ICQContact contact = profile.findContact(contactId);
                    if (contact != null) {
                        addition.add(contact);
                    }
                }
            }
        } else {
            String contactId = arguments.getString("contact_id");
            if (!TextUtils.isEmpty(contactId)) {
                ICQContact contact = profile.findContact(contactId);
                if (contact != null) {
                    addition.add(contact);
                }
            }
        }

        // list provider
        listProvider = mode.createListProvider();

        // A "chat" descriptor is resolved through the global contact list and replaces any
        // conference found from "chat_id". A contact that is not a conference is reported through
        // DebugUtils and otherwise ignored.
        ContactDescriptor chatDescriptor = arguments.getParcelable("chat");
        if (chatDescriptor != null) {
            IMContact contact = AppComponents.contactList.getContact(chatDescriptor.profileId, chatDescriptor.contactId);
            if (contact != null) {
                if (contact.isConference()) {
                    conference = (ChatParticipant) contact;

                    if (!conference.isMembersLoaded()) {
                        // Blocks reloadContacts until the members arrive, so the list is not built
                        // while they are still loading.
                        needsLoad = false;
                        ((ContactHostActivity) getActivity()).showProgress(2131362559);
                        // The listener holds the fragment only weakly, so a pending load does not
                        // keep a discarded fragment reachable.
                        conference.getProfile().loadChatMembers(conference.getContactId(), new WeakFragmentListener(this));
                    }
                } else {
                    DebugUtils.report(new IllegalArgumentException("contact should be IMConference type, was " + contact.getClass()));
                }
            }
        }
        // Assigned last so it holds every contact resolved above. onActivityCreated reads it only
        // when conference is null.
        initialContacts = addition;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968780, container, false);
        view.setId(listProvider.getViewId());
        return view;
    }

    @Override
    public final void onDestroyView() {
        ((View) super.listView).setOnCreateContextMenuListener(null);

        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Hides the keyboard and drops the scroll listener while paused. applyQueryFilter attaches
        // the listener again in onResume.
        AppUtils.hideSoftInput(searchView);

        super.recyclerView.removeOnScrollListener(scrollListener);

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Filters the existing items and attaches the scroll listener first. reloadContacts then
        // repeats the filtering on fresh items, unless member loading has blocked it.
        applyQueryFilter();
        reloadContacts();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selection is stored as descriptors, and onViewStateRestored resolves them back into
        // contacts through the contact list.
        ArrayList<ContactDescriptor> descriptors = new ArrayList<>(selectedContacts.size());
        for (IMContact contact : selectedContacts) {
            descriptors.add(contact.getDescriptor());
        }

        outState.putParcelableArrayList("selected_contacts", descriptors);
    }

    @Override
    public final void onStart () {
        super.onStart();

        // Lives for the while-started period. Any changed contact that matches the provider's
        // update predicate redraws the whole adapter.
        subscriptions.whileStarted().register(new ContactChangeListener() {
            @Override
            public final boolean onEvent(Object arg) {
                ContactChangedEvent event = (ContactChangedEvent) arg;
                IMContact contact = event.contact;
                if (listProvider.getUpdatePredicate().apply(contact)) {
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // The ignore-list listener exists only in IGNORE_LIST mode. Its removal handle joins the
        // same while-started group, so it is dropped along with the other subscriptions there.
        if (mode == ContactPickerMode.IGNORE_LIST) {
            ICQProfile.ignoreListEvent.addListener(profileListener);
            subscriptions.whileStarted().add(new EventListenerHandle() {
                @Override
                public final void unregister() {
                    ICQProfile.ignoreListEvent.removeListener(profileListener);
                }
            });
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar, menu and search view are set up only when the mode yields a provider. This
        // call builds a separate provider instance just to test it for null.
        if (mode.createListProvider() != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.inflateMenu(2131951618);

            searchItem = toolbar.getMenu().findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String newText) {
                    // Filters on every change and marks the view swap as pending.
                    // notifyDataSetInvalidated then applies it based on whether the text is now
                    // empty.
                    filter(newText);
                    queryEmpty = TextUtils.isEmpty(newText);
                    pendingEmptyUpdate = true;
                    return true;
                }
            });
            
            // Reaches the third child of the SearchView's first child and pulls it 8dp left with a
            // negative margin. This depends on the order of the SearchView's internal children.
            View cancel = ((ViewGroup) searchView.getChildAt(0)).getChildAt(2);
            ((ViewGroup.MarginLayoutParams) cancel.getLayoutParams()).leftMargin = -AppUtils.dpToPx(8);
            cancel.requestLayout();

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_search:
                            // Clicking the search menu item expands the action view; any other
                            // item is left unhandled.
                            return searchItem.expandActionView();
                        default:
                            return false;
                    }
                }
            });

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                }
            });
            if (DeviceUtils.supportsOutlines()) {
                toolbar.setOutlineProvider(new ShadowOutlineProvider());
            }

            boolean ignoreList = mode == ContactPickerMode.IGNORE_LIST;
            // The title is one of two string resources, chosen by whether the mode is IGNORE_LIST.
            toolbar.setTitle(ignoreList
                    ? 2131362134
                    : 2131362001);
        }

        View listView = super.listView;

        // The adapter survives view recreation and is reused when the fragment's view is rebuilt.
        if (adapter == null) {
            adapter = new ContactAdapter(getActivity());
        }

        // The list gets a HeaderAdapter wrapping the contact adapter. The click listeners below
        // receive positions that can go past the contact adapter's count.
        HeaderAdapter actualAdapter = new HeaderAdapter<>(adapter);
        super.listView.setAdapter(actualAdapter);

        ItemDecoration decoration = new ItemDecoration(getActivity(), AppUtils.dpToPx(8));
        // The divider decoration is posted through DatabaseGuard rather than added at once.
        DatabaseGuard.post(new DividerDecorationTask(super.recyclerView, decoration));

        listView.setOnCreateContextMenuListener(this);

        super.recyclerView.setOnItemLongClickListener(new HeaderAdapter.ItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(int position) {
                // Positions past the wrapped adapter's rows are not handled here.
                if (position >= adapter.getCount()) {
                    return false;
                }

                ListItem item = adapter.getItemAt(position);
                IMContact contact = item.getContact();
                if (contact != null) {
                    // Contact rows open a ContactMenuDialog. Rows without a contact, such as
                    // headers, still consume the long click by returning true.
                    new ContactMenuDialog(hostActivity, contact).show();
                }

                return true;
            }
        });

        emptyView = view.findViewById(R.id.empty_view);
        // Providers that hide the empty view get its children removed. Otherwise a click on it
        // goes to the static ContactListProvider.onEmptyViewClick.
        if (listProvider.hidesEmptyView()) {
            emptyView.removeAllViews();
        } else {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ContactListProvider.onEmptyViewClick();
                }
            });
        }

        HeaderAdapter.ItemClickListener itemClickListener = new HeaderAdapter.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Clicks that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }
                // Dispatches by view type: contact rows go to the mode's click handler, the
                // create-chat row hides the keyboard and opens, and non-ICQ rows open. Headers and
                // other types do nothing.
                if (adapter.getItemViewType(position) == ItemType.Contact.ordinal()) {
                    IMContact contact = ((ContactRowItem) adapter.getItemAt(position)).getContact();
                    listProvider.showsCheckboxes();

                    mode.onContactClick(contact, ContactPickerFragment.this);
                } else if (adapter.getItemViewType(position) == ItemType.CreateGroupChatButton.ordinal()) {
                    CreateGroupChatItem item = (CreateGroupChatItem) adapter.getItemAt(position);
                    AppUtils.hideSoftInput(searchView);
                    item.open(getActivity());
                } else if (adapter.getItemViewType(position) == ItemType.NonIcqContact.ordinal()){
                    NonIcqContactItem item = (NonIcqContactItem) adapter.getItemAt(position);
                    item.open(getActivity());
                }
            }
        };

        super.recyclerView.setOnItemClickListener(itemClickListener);

        contentView = view.findViewById(R.id.content);
        // Both start hidden. reloadContacts or a query-driven adapter invalidation later decides
        // which one is shown.
        AppUtils.setVisible(contentView, false);
        AppUtils.setVisible(emptyView, false);

        // expand search on the first load
        if (savedInstanceState == null) {
            expandSearchOnStart = true;
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onActivityCreated, so saved descriptors replace the selection taken from the
        // conference or the arguments. Descriptors whose contact is no longer found are dropped.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            selectedContacts.clear();

            ArrayList<ContactDescriptor> descriptors = savedInstanceState.getParcelableArrayList("selected_contacts");
            if (descriptors != null) {
                List<IMContact> added = new ArrayList<>(descriptors.size());

                for (ContactDescriptor descriptor : descriptors) {
                    IMContact contact = AppComponents.contactList.getContact(descriptor.profileId, descriptor.contactId);
                    if (contact != null) {
                        added.add(contact);
                    }
                }

                selectedContacts.addAll(added);
            }
        }

        // Reloads now so the restored checked states are drawn. A reload blocked by member loading
        // returns early.
        reloadContacts();
    }

    /**
     * Inner adapter that reads the fragment's selectedContacts, listProvider and view flags while
     * binding and invalidating.
     */
    final class ContactAdapter extends ItemAdapterBase<ListItem> {

        public ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public final long getItemId(int position) {
            // Item ids come from the items themselves, and hasStableIds below reports these ids as
            // stable.
            return getItemAt(position).getId();
        }

        @Override
        public final int getItemViewType(int position) {
            // The view type is the ItemType ordinal, which stays below ItemType.getCount, the
            // value getViewTypeCount reports.
            return getItemAt(position).getType().ordinal();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            boolean isContact = viewType == ItemType.Contact.ordinal()
                    || viewType == ItemType.NonIcqContact.ordinal();

            // Types other than contact, non-ICQ contact, separator and create-chat return
            // convertView as passed, without binding.
            if (!isContact && viewType != ItemType.ContactListSeparator.ordinal() && viewType != ItemType.CreateGroupChatButton.ordinal()) {
                return convertView;
            }

            ListItem item = getItemAt(position);
            if (isContact) {
                ContactItem contactItem = (ContactItem) item;
                IMContact contact = contactItem.getContact();

                final ContactItem.ViewHolder viewHolder;
                // A fresh row gets a new holder from its item type; a recycled row gets its holder
                // back from the view.
                if (convertView == null) {
                    viewHolder = (ContactItem.ViewHolder) contactItem.getType().createHolder(context, parent);
                    convertView = viewHolder.view;
                } else {
                    viewHolder = (ContactItem.ViewHolder) contactItem.getHolder(convertView);
                }

                boolean checkbox = listProvider.showsCheckboxes();

                // Checkbox visibility comes from the provider, and the checked state from
                // membership in selectedContacts.
                viewHolder.bind(contact, checkbox, selectedContacts.contains(contact));
                viewHolder.nameView.setOfficialAccount(contact.isOfficial());
                bindPosition(viewHolder, position);
            } else {
                ListItem.Holder itemHolder;
                if (convertView == null) {
                    // Separator and create-chat rows use the same create-or-reuse pattern and bind
                    // the item itself.
                    itemHolder = item.getType().createHolder(context, parent);
                    convertView = itemHolder.getView();
                } else {
                    itemHolder = item.getHolder(convertView);
                }
                itemHolder.bind(item);
            }
            return convertView;
        }

        public final int getViewTypeCount() {
            return ItemType.getCount();
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();

            // Acts only after a query change and while attached. An empty query hides the content
            // view and sets the empty view, and any other query hides the empty view and sets the
            // content view. Clearing the flag makes later invalidations skip this step.
            if (pendingEmptyUpdate && isAdded()) {
                if (queryEmpty) {
                    AppUtils.setVisible(contentView, false);
                    setEmptyView(emptyView);
                } else {
                    AppUtils.setVisible(emptyView, false);
                    setEmptyView(contentView);
                }
                pendingEmptyUpdate = false;
            }
        }
    }

    /**
     * Receives results of the conference member load. It acts only while the fragment is still
     * reachable and added.
     */
    private static final class WeakFragmentListener extends ContactEventListener {
        private final WeakReference<ContactPickerFragment> fragmentRef;

        WeakFragmentListener(ContactPickerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onFinished() {
            // A finish callback hides the progress, shows a toast and closes the host activity.
            ContactPickerFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                ContactHostActivity activity = (ContactHostActivity) fragment.getActivity();

                activity.hideProgress();
                AppUtils.showToast(activity, 2131362086, true);
                activity.finish();
            }
        }

        /**
         * Merges the loaded members into the selection, re-enables reloadContacts and reloads,
         * which also hides the progress shown while loading.
         */
        @Override
        public final void onContactsUpdated(Object data) {
            ContactPickerFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // conference is set whenever this listener exists, because onCreate creates it
                // only after assigning one.
                fragment.addSelectedContacts(fragment.conference.getMembers());
                // Must come before reloadContacts, or the early return for needsLoad would skip
                // the reload.
                fragment.needsLoad = true;
                fragment.adapter.notifyDataSetChanged();
                fragment.reloadContacts();
            }
        }
    }
}
