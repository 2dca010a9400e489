/*
 * Builds a SnapItemView that sets up its own layout and helpers instead of being inflated from
 * XML. The private constructor briefly makes a fresh OnViewChangedNotifier the active one,
 * registers this view with it, fetches the account, contact and image-loader singletons and calls
 * init on each, then restores the previous notifier. create then calls onFinishInflate, which
 * inflates view_snap_item into this view once and fires the notifier. That triggers onViewChanged,
 * which finds the child views, sizes the tile and sets its corner radius and background.
 */
package com.cyrevia.mobile.ui.snaps.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.controller.AccountController_;
import com.cyrevia.mobile.controller.contact.ContactController_;
import com.cyrevia.mobile.ui.image.SnapImageLoader_;
import com.cyrevia.mobile.ui.message.RoundedBitmapView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.R;
import ru.pelraro.util.ThemeUtils;

@SuppressLint("ViewConstructor")
public final class InflatedSnapItemView extends SnapItemView implements HasViews, OnViewChangedListener {

    /**
     * Holds only this view as listener; onFinishInflate fires it to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier;
    /**
     * Set on the first onFinishInflate so a later call cannot inflate a second copy of the layout.
     */
    private boolean alreadyInflated = false;

    private InflatedSnapItemView(Context context, boolean large) {
        super(context, large);
        onViewChangedNotifier = new OnViewChangedNotifier();
        // Registration goes to whichever notifier is active, so this view's own notifier is
        // swapped in first; restoring the previous one at the end leaves other views'
        // registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        accountController = AccountController_.getInstance_(getContext());
        contactController = ContactController_.getInstance_(getContext());
        snapImageLoader = SnapImageLoader_.getInstance_(getContext());
        ((AccountController_) accountController).init();
        ((ContactController_) contactController).init();
        ((SnapImageLoader_) snapImageLoader).init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The constructor is private, so this is the only way to build the view. It calls
     * onFinishInflate itself because nothing inflates this view from XML.
     */
    public static SnapItemView create(Context context, boolean large) {
        InflatedSnapItemView view = new InflatedSnapItemView(context, large);
        view.onFinishInflate();

        return view;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        placeholderView = (ImageView) hasViews.findViewById(R.id.snap_placeholder);
        containerView = (FrameLayout) hasViews.findViewById(R.id.snap_container);
        overlayView = hasViews.findViewById(R.id.snap_overlay);
        photoView = (RoundedBitmapView) hasViews.findViewById(R.id.snap_photo);
        nameView = (TextView) hasViews.findViewById(R.id.snap_name);

        // Width is wideWidth (82dp) in large mode, otherwise narrowWidth (76dp); height wraps the
        // content.
        setLayoutParams(new ViewGroup.LayoutParams(large ? wideWidth : narrowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (large) {
            // In large mode the container becomes 66dp wide (narrowHeight) and 110dp tall
            // (wideHeight).
            containerView.getLayoutParams().width = narrowHeight;
            containerView.getLayoutParams().height = wideHeight;
            containerView.requestLayout();
        }

        photoView.setCornerRadius(cornerRadius);

        // Uses the theme's selectableItemBackground, falling back to chatlist_selector.
        setBackgroundResource(ThemeUtils.getAttrResourceId(getContext(), android.R.attr.selectableItemBackground, R.drawable.chatlist_selector));
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Inflating with this view as root attaches the children here, so onViewChanged can
            // find them.
            inflate(getContext(), R.layout.view_snap_item, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
