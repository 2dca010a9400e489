/*
 * Shows a horizontal strip of picked contacts, with an optional snap preview in front, and a start
 * button that is enabled only when enough has been picked. The host changes the data through
 * addContact, setContacts and setSnapItem, and each of these notifies the StripeAdapter and
 * rechecks the start button. The adapter reads the shared contacts list, snapItem and
 * placeholderCount to lay out its cells: a snap cell at position 0, one avatar cell per contact,
 * then empty cells until placeholderCount cells show. recyclerView and startButton must be
 * assigned before any mutator other than setPlaceholderCount is called, since those mutators use
 * them.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.controller.snap.SnapItem;
import com.cyrevia.mobile.controller.snap.UserSnap;
import com.cyrevia.mobile.ui.avatar.ContactAvatarBinder;
import com.cyrevia.mobile.ui.contact.ContactAvatarView;
import com.cyrevia.mobile.ui.message.RoundedBitmapView;
import com.cyrevia.mobile.ui.send.SnapAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.sharing.IncomingMediaHelper;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.ThemeUtils;

public class ContactsStripeView extends RelativeLayout {
    public static ColorStateList buildColorStateList(int normal, int disabled) {
        return ThemeUtils.createColorStateList(normal, disabled);
    }

    /**
     * Serves both avatar cells and empty cells; onBindViewHolder binds nothing into it at empty
     * positions.
     */
    private final static class ContactAvatarHolder extends RecyclerView.ViewHolder {
        public ContactAvatarView avatarView;

        ContactAvatarHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(2131820704);
        }
    }

    private final static class SnapViewHolder extends RecyclerView.ViewHolder {
        public RoundedBitmapView roundedImage;

        public ImageView fallbackImage;

        /**
         * The corner radius is applied once here, so changing the outer cornerRadius later affects
         * only holders created afterwards.
         */
        SnapViewHolder(View itemView, int cornerRadius) {
            super(itemView);
            roundedImage = itemView.findViewById(2131821041);
            fallbackImage = itemView.findViewById(2131821309);
            roundedImage.setCornerRadius(cornerRadius);
        }
    }

    final class StripeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int CONTACT_AVATAR_ITEM = 0;
        private static final int EMPTY_ITEM = 1;
        private static final int SNAP_ITEM = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutRes;
            switch (viewType) {
                case EMPTY_ITEM:
                    layoutRes = 2130968856;
                    break;
                case SNAP_ITEM:
                    layoutRes = 2130968857;
                    break;
                case CONTACT_AVATAR_ITEM:
                    layoutRes = 2130968855;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            View view = inflater.inflate(layoutRes, parent, false);
            switch (viewType) {
                case EMPTY_ITEM:
                case CONTACT_AVATAR_ITEM:
                    return new ContactAvatarHolder(view);
                case SNAP_ITEM:
                    return new SnapViewHolder(view, cornerRadius);
            }
            throw new IllegalArgumentException();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case CONTACT_AVATAR_ITEM:
                    ContactAvatarHolder avatarHolder = (ContactAvatarHolder) holder;
                    // The snap preview takes position 0, so contacts are shifted by one.
                    IMContact contact = contacts.get(hasSnapItem() ? position - 1 : position);
                    contactPresenter.bind(contact, avatarHolder.avatarView.getContactListener());
                    break;
                // Builds loader options with a placeholder on each bind, then derives the URI: a
                // UserSnap gives its media URL, a SelfSnap gives the attachment's local file path.
                case SNAP_ITEM: {
                    SnapViewHolder snapViewHolder = (SnapViewHolder) holder;
                    ImageLoader.ImageLoaderBuilder builder = ImageLoader.builder();
                    builder.context = getContext();
                    builder.placeholderResId = 2130837615;
                    ImageLoader imageLoader = builder.build();
                    Uri uri = Uri.EMPTY;
                    // A snap that is null or of another type leaves uri as Uri.EMPTY, which
                    // selects the fallback branch below.
                    SnapItem snap = snapItem != null ? snapItem.snap : null;
                    if (snap instanceof UserSnap) {
                        uri = Uri.parse(IncomingMediaHelper.toUriString(((UserSnap) snap).getMediaUrl()));
                    } else if (snap instanceof SelfSnap) {
                        uri = Uri.fromFile(new File(ContactsStripeView.this.snapItem.getFilePath()));
                    }
                    // With no URI the fallback image shows, and the loader is told to cancel work
                    // for roundedImage while that view stays hidden.
                    if (uri.equals(Uri.EMPTY)) {
                        AppUtils.setVisible(snapViewHolder.roundedImage, false);
                        AppUtils.setVisible(snapViewHolder.fallbackImage, true);
                        App.getImageLoader().cancel(snapViewHolder.roundedImage);
                    } else {
                        AppUtils.setVisible(snapViewHolder.roundedImage, true);
                        AppUtils.setVisible(snapViewHolder.fallbackImage, false);
                        App.getImageLoader().load(uri, snapViewHolder.roundedImage, imageLoader);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts one cell per contact plus one for the snap, raised to at least
            // placeholderCount. Example: placeholderCount 2 with a snap and no contacts gives
            // max(1, 2) = 2; a snap and 3 contacts gives 4.
            int contactsCount = contacts.size();
            if (hasSnapItem()) {
                contactsCount++;
            }
            return Math.max(contactsCount, placeholderCount);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && hasSnapItem()) {
                return SNAP_ITEM;
            }
            if (hasSnapItem()) {
                if (position >= contacts.size() + 1) {
                    return EMPTY_ITEM;
                }
            } else {
                if (position >= contacts.size()) {
                    return EMPTY_ITEM;
                }
            }
            return CONTACT_AVATAR_ITEM;
        }
    }

    final static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first item gets no left offset, so the strip starts flush. Example with
            // spacing 8: item 0 gets (0, 8, 8, 8) and later items get (8, 8, 8, 8), which puts
            // adjacent items 16 apart.
            boolean isFirstItem = parent.getChildLayoutPosition(view) == 0;
            if (!isFirstItem) {
                outRect.left = spacing;
            }
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }

    /**
     * This field, itemPadding and cornerRadius are assigned in ContactsStripeView_.init_ during
     * construction.
     */
    ContactAvatarBinder contactPresenter;

    public RecyclerView recyclerView;

    public TextView startButton;

    int itemPadding;

    int cornerRadius;

    /**
     * The number of contacts that enables the start button when no snap is set.
     */
    private int minContacts = 2;
    public List<IMContact> contacts = new ArrayList<>();
    /**
     * The lowest item count the adapter reports; missing slots show as empty cells.
     */
    public int placeholderCount = 2;

    /**
     * When non-null, it occupies adapter position 0 and shifts every contact by one.
     */
    public SnapAttachment snapItem;

    public ContactsStripeView(Context context) {
        super(context);
    }

    public ContactsStripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsStripeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void addContact(IMContact contact) {
        // The snap preview, when set, takes adapter position 0 and counts as one shown item.
        int oldSize = contacts.size() + (hasSnapItem() ? 1 : 0);
        // No duplicate check is made, so a contact added twice shows twice.
        contacts.add(contact);
        int position = oldSize;
        // While oldSize is below placeholderCount the item count stays at
        // placeholderCount and the contact fills a slot already shown as empty. Example:
        // placeholderCount 2 and oldSize 1 keep 2 items. Otherwise the count grows by one.
        if (oldSize >= placeholderCount) {
            recyclerView.getAdapter().notifyItemInserted(position);
            // Scrolls so the newly appended cell is visible at the strip's end.
            recyclerView.scrollToPosition(position);
        } else {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        updateStartButtonState();
    }

    public final boolean hasSnapItem() {
        return snapItem != null;
    }

    public final void refresh() {
        recyclerView.getAdapter().notifyDataSetChanged();
        updateStartButtonState();
    }

    public final void updateStartButtonState() {
        // Example: minContacts 2 with 1 contact and no snap leaves the button disabled; any snap
        // enables it even with no contacts.
        startButton.setEnabled(contacts.size() >= minContacts || snapItem != null);
    }

    public List<IMContact> getContacts() {
        // Returns the live list; changes made through it reach the adapter only after refresh.
        return contacts;
    }

    public void setContacts(List<IMContact> contacts) {
        this.contacts.clear();
        // Copies the elements into the view's own list, so later changes to the argument list
        // don't affect the strip.
        this.contacts.addAll(contacts);
        refresh();
    }

    public void setMinContacts(int minContacts) {
        this.minContacts = minContacts;
        updateStartButtonState();
    }

    public void setPlaceholderCount(int placeholderCount) {
        // Does not notify the adapter; the new count shows on the next refresh or setContacts.
        this.placeholderCount = placeholderCount;
    }

    public void setSnapItem(SnapAttachment snapItem) {
        this.snapItem = snapItem;
        refresh();
        updateStartButtonState();
    }

    public void setStartButtonText(int resId) {
        // A resId of 0 or below leaves the current text in place.
        if (resId > 0) {
            startButton.setText(resId);
        }
    }

    public void setStartClickListener(OnClickListener listener) {
        startButton.setOnClickListener(listener);
    }
}
