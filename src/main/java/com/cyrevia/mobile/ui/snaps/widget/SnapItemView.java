/*
 * Shows one tile in a row of snaps, drawn as one of three kinds: a contact's story, the user's own
 * story, or a "make story" button. bind reads the SnapItem from a SnapItemHolder and then sets the
 * label, the overlay, the photo alpha and the content description for that kind. For the two story
 * kinds it also starts an image load through snapImageLoader with snapImageCallback. That callback
 * switches between the placeholder and the photo, and recycle unregisters it. The child views and
 * controllers are package fields, and InflatedSnapItemView fills them before bind is called.
 */
package com.cyrevia.mobile.ui.snaps.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevia.mobile.client.list.SnapListener;
import com.cyrevia.mobile.client.list.SnapViewCallback;
import com.cyrevia.mobile.controller.AccountController;
import com.cyrevia.mobile.controller.contact.ContactController;
import com.cyrevia.mobile.controller.snap.MakeStorySnap;
import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.controller.snap.SnapInfo;
import com.cyrevia.mobile.controller.snap.SnapItem;
import com.cyrevia.mobile.controller.snap.UserSnap;
import com.cyrevia.mobile.ui.image.SnapImageLoader;
import com.cyrevia.mobile.ui.image.SnapImageLoader.BitmapSnapImage;
import com.cyrevia.mobile.ui.image.SnapImageLoader.SnapImage;
import com.cyrevia.mobile.ui.image.ThumbnailSize;
import com.cyrevia.mobile.ui.message.RoundedBitmapView;

import ru.pelraro.R;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.ThemeUtils;

@SuppressLint("ViewConstructor")
public class SnapItemView extends RelativeLayout implements SnapListener, SnapViewCallback {

    RoundedBitmapView photoView;
    ImageView placeholderView;
    TextView nameView;
    View overlayView;
    FrameLayout containerView;

    AccountController accountController;

    ContactController contactController;

    SnapImageLoader snapImageLoader;

    /**
     * Item from the most recent bind; null before the first one.
     */
    private SnapItem currentSnap;
    /**
     * Sizes are converted from dp to pixels once for each instance.
     */
    final int narrowWidth = AppUtils.dpToPx(76);
    final int wideWidth = AppUtils.dpToPx(82);
    final int narrowHeight = AppUtils.dpToPx(66);
    final int wideHeight = AppUtils.dpToPx(110);
    final int cornerRadius = AppUtils.dpToPx(12);
    final boolean large;
    /**
     * Built on first use by getMakeStoryDrawable, then reused for every later make-story bind on
     * this view.
     */
    private Drawable makeStoryIcon;

    public SnapItemView(Context context, boolean large) {
        super(context);
        this.large = large;
    }

    private Drawable getMakeStoryDrawable() {
        if (makeStoryIcon == null) {
            makeStoryIcon = BitmapUtils.tintDrawableWithColor(ContextCompat.getDrawable(getContext(), R.drawable.ic_make_snap_plus_white), ThemeUtils.getAttrColor(getContext(), R.attr.textInverseColor, R.color.primary_text_inverse));
        }
        return makeStoryIcon;
    }

    @Override
    public final void bind(Object holder) {
        // The holder must be a SnapItemHolder, otherwise this throws ClassCastException.
        currentSnap = ((SnapItemHolder)holder).snapItem;
        if (currentSnap instanceof UserSnap) {
            final UserSnap userSnap = (UserSnap)currentSnap;

            final ICQProfile profile = accountController.getProfile();
            final SnapInfo storyInfo = userSnap.info;
            if (profile != null) {
                // Looks up the contact by the profile's aim id and the story's contact id.
                final ICQContact contact = (ICQContact)contactController.getContact(profile.getAimId(), storyInfo.getContactId());
                // For an unknown or temporary contact the story's own text is preferred as the
                // label.
                if (contact == null || contact.isTemporary()) {
                    final String snapText = userSnap.info.getText();
                    if (!TextUtils.isEmpty(snapText)) {
                        nameView.setText(snapText);
                    } else {
                        // Only a contact without a raw name is added to the profile; an unknown
                        // contact gets no label.
                        if (contact != null && TextUtils.isEmpty(contact.getRawName())) {
                            profile.addContact(contact);
                            nameView.setText(contact.getName());
                        } else {
                            nameView.setText(contact != null ? contact.getName() : "");
                        }
                    }
                } else {
                    nameView.setText(contact.getName());
                }
            } else {
                // Without a profile the label is cleared, whatever the contact is.
                nameView.setText("");
            }
            // The overlay is shown only when storyInfo.matches(userSnap) returns false.
            AppUtils.setVisible(overlayView, !storyInfo.matches(userSnap));
            // Contact stories get full opacity (255), while the user's own story uses 127, about
            // half.
            photoView.setImageAlpha(255);
            snapImageLoader.load(userSnap, snapImageCallback);
            String snapId = userSnap.getId();
            // Gives "self_snap" when the snap id equals the own id, otherwise "contact_snap_" plus
            // the id, for example "contact_snap_42".
            setContentDescription(accountController.getSelfId().equals(snapId) ? "self_snap" : "contact_snap_" + snapId);
        } else if (currentSnap instanceof SelfSnap) {
            final ICQProfile profile = accountController.getProfile();
            if (profile != null) {
                // With no profile the label keeps whatever text an earlier bind left on it.
                nameView.setText(profile.getName());
            }
            AppUtils.setVisible(overlayView, false);
            photoView.setImageAlpha(127);
            snapImageLoader.load((SelfSnap)currentSnap, snapImageCallback);
            setContentDescription("self_snap");
        } else if (currentSnap instanceof MakeStorySnap) {
            // This tile shows no image, so any load still pending from an earlier bind is dropped;
            // otherwise its onLoaded could show the photo over the button.
            snapImageLoader.unregister(snapImageCallback);

            nameView.setText("");

            AppUtils.setVisible(overlayView, false);
            AppUtils.setVisible(photoView, false);
            AppUtils.setVisible(placeholderView, true);

            placeholderView.setImageDrawable(getMakeStoryDrawable());
            placeholderView.setBackgroundResource(ThemeUtils.getAttrResourceId(getContext(), R.attr.mainColor, R.drawable.make_snap_background));

            setContentDescription("make_snap_button");
        } else {
            // Any other SnapItem subtype fails at once.
            throw new IllegalStateException("Unknown snap item " + currentSnap);
        }
    }

    @Override
    public final void recycle() {
        // Stops this view's pending load from calling back after the view is reused.
        snapImageLoader.unregister(snapImageCallback);
    }

    /**
     * One callback for each view; the same object is passed to load and to unregister.
     */
    private final SnapImageLoader.LoadCallback<SnapImage> snapImageCallback = new SnapImageLoader.LoadCallback<SnapImage>() {
        @Override
        public final boolean isAlive() {
            // Always reports alive, so ending callbacks depends on unregister in recycle or in a
            // make-story bind.
            return true;
        }

        @Override
        public final ThumbnailSize getThumbnailSize() {
            return ThumbnailSize.MAX_THUMBNAIL;
        }

        // Covers any old photo with the placeholder icon while the new image loads.
        @Override
        public final void onStart() {
            AppUtils.setVisible(photoView, false);
            AppUtils.setVisible(placeholderView, true);

            placeholderView.setBackgroundResource(R.drawable.snap_background);
            placeholderView.setImageResource(R.drawable.ic_snap_placeholder);
        }

        @Override
        public final void onLoaded(SnapImage image, ThumbnailSize size) {
            // Smaller thumbnail sizes are ignored, so the placeholder stays until the
            // MAX_THUMBNAIL image arrives.
            if (size == ThumbnailSize.MAX_THUMBNAIL) {
                AppUtils.setVisible(photoView, true);
                AppUtils.setVisible(placeholderView, false);

                // The image must be a BitmapSnapImage; the cast throws for other SnapImage kinds.
                photoView.setImageBitmap(((BitmapSnapImage)image).bitmap);
            }
        }

        @Override
        public final void onError() {
        }
    };

    public SnapItem getCurrentFileSnap() {
        return currentSnap;
    }
}
