/*
 * Completes ContactsStripeView's setup in two stages using the androidannotations notifier API.
 * Each constructor runs init_, which reads dimensions into itemPadding and cornerRadius, obtains
 * contactPresenter, and registers this view with its own OnViewChangedNotifier. When inflation
 * finishes, onFinishInflate inflates the child layout into this view once and fires that notifier,
 * which calls onViewChanged to find startButton and recyclerView and configure them. The
 * base-class methods that use those two views work only after this has run.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrevia.mobile.ui.avatar.ContactAvatarBinder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.ThemeUtils;

public final class ContactsStripeView_ extends ContactsStripeView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ContactsStripeView_(Context context) {
        super(context);
        viewsInflated = false;
        init_();
    }

    public ContactsStripeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewsInflated = false;
        init_();
    }

    public ContactsStripeView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewsInflated = false;
        init_();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it, then restores
        // the previous notifier at the end so any other setup in progress keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        itemPadding = resources.getDimensionPixelSize(2131427656);
        cornerRadius = resources.getDimensionPixelSize(2131427619);
        contactPresenter = ContactAvatarBinder_.getInstance_(getContext());
        ((ContactAvatarBinder_) contactPresenter).afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewChanged(HasViews hasViews)
    {
        startButton = (TextView)hasViews.findViewById(2131820928);
        recyclerView = (RecyclerView)hasViews.findViewById(2131820927);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Only one StripeAdapter is created per view, and the base class reaches it through
        // recyclerView.getAdapter().
        recyclerView.setAdapter(new StripeAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemPadding));
        int textColor = startButton.getCurrentTextColor();
        // The disabled colour is the current text colour at alpha 127 out of 255, about half
        // opacity.
        ColorStateList colorStateList = ThemeUtils.createColorStateList(textColor, ColorUtils.setAlphaComponent(textColor, 127));
        startButton.setTextColor(colorStateList);
        // Sets the initial enabled state from the current contacts and snap now that startButton
        // exists.
        updateStartButtonState();
        setBackgroundResource(ThemeUtils.getAttrResourceId(getContext(), 2130772207, 2130837618));
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes inflation and notification happen once even if onFinishInflate runs
        // again.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), 2130968663, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
