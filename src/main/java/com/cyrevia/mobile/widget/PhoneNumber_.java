/*
 * Extends PhoneNumber so that, when inflation finishes, it inflates the phone_number layout into
 * itself, finds its phone, warning and country-code views, and sets them up. Each constructor
 * registers the instance as a listener on its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and then fires that notifier, which calls onViewChanged with the new children in
 * place. onViewChanged fills the inherited view fields and makes a click on the country code open
 * a country selection dialog through the delegate. It then applies the tint list, accent color, a
 * drop-down icon and the edit-text background.
 */
package com.cyrevia.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyrevia.mobile.controller.phone.delegate.PhoneNumberDelegate;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.R;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.SelectCountryDialog;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.ThemeUtils;

public final class PhoneNumber_
extends PhoneNumber
implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this view as a listener, so notifyViewChanged in onFinishInflate reaches exactly
     * this instance's onViewChanged.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    /**
     * Guards the inflation so the layout is added to this view at most once, even if
     * onFinishInflate runs again.
     */
    private boolean inflated = false;

    public PhoneNumber_(Context context) {
        super(context);
        initAnnotations();
    }

    public PhoneNumber_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAnnotations();
    }

    public PhoneNumber_(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAnnotations();
    }

    public PhoneNumber_(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initAnnotations();
    }

    /**
     * replaceNotifier swaps the static current notifier for helper, so the registration lands on
     * helper and not on whatever notifier another view is building with. The previous notifier
     * must be put back afterwards, or later registrations elsewhere would also go to this view's
     * helper.
     */
    private void initAnnotations() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * When called from onFinishInflate, hasViews is this view with phone_number already inflated
     * into it, so the ids resolve among its own children. An id that is absent gives null.
     */
    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.phoneEdit = (AppCompatEditText) hasViews.findViewById(R.id.phone);
        this.warningView = (TextView) hasViews.findViewById(R.id.phone_warning);
        this.countryCodeEdit = (AppCompatEditText) hasViews.findViewById(R.id.country_code);
        if (this.countryCodeEdit != null) {
            this.countryCodeEdit.setOnClickListener(new View.OnClickListener(){

                // Does nothing when no delegate is set. Otherwise it hides the soft keyboard for
                // the phone field before showing the dialog.
                @Override
                public final void onClick(View view) {
                    PhoneNumber phoneNumber = PhoneNumber_.this;
                    if (phoneNumber.delegate != null) {
                        AppUtils.hideSoftInput(phoneNumber.phoneEdit);
                        PhoneNumberDelegate phoneNumberDelegate = phoneNumber.delegate;
                        // This check sits before the try, so a null fragment manager throws out of
                        // onClick and is not logged and swallowed like the exceptions below.
                        if (phoneNumberDelegate.fragmentManager == null) {
                            throw new IllegalStateException("Fragment manager is null");
                        }
                        try {
                            SelectCountryDialog.Builder builder = SelectCountryDialog.builder();
                            SelectCountryDialog dialog = new SelectCountryDialog();
                            dialog.setArguments(builder.args);
                            // The delegate is set as the dialog's listener.
                            dialog.listener = phoneNumberDelegate;
                            dialog.show(phoneNumberDelegate.fragmentManager, dialog.getClass().getName());
                            // executePendingTransactions commits the show at once instead of
                            // later. An IllegalStateException from either call, as FragmentManager
                            // throws after state has been saved, is logged and the click is
                            // dropped.
                            phoneNumberDelegate.fragmentManager.executePendingTransactions();
                        } catch (IllegalStateException e) {
                            DebugUtils.logException(e);
                            return;
                        }
                    }
                }

            });
        }
        this.setOrientation(VERTICAL);
        this.tintList = ContextCompat.getColorStateList(this.getContext(), R.color.phone_field_tint);
        this.accentColor = ThemeUtils.getAttrColor(this.getContext(), android.R.attr.colorAccent, ru.pelraro.R.color.accent_material_dark);
        int iconColor = ThemeUtils.getAttrColor(this.getContext(), android.R.attr.textColorSecondaryNoDisable, R.color.gallery_arrow);
        Drawable dropDownIcon = BitmapUtils.tintDrawableWithColor(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_gallery_drop_down), iconColor);
        // With relative drawables the icon goes in the end slot, so it follows the text direction.
        // Otherwise it is fixed on the right.
        if (DeviceUtils.supportsRelativeDrawables()) {
            this.countryCodeEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownIcon, null);
        } else {
            this.countryCodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownIcon, null);
        }
        // The warning view's width is set from fixedHeight, and requestLayout makes the changed
        // layout params take effect.
        this.warningView.getLayoutParams().width = this.fixedHeight;
        this.warningView.requestLayout();
        Context context = this.getContext();
        this.editTextBackground = AppCompatDrawableManager.get().getDrawable(context, R.drawable.edit_text_background);
        // Only on API level 21 exactly is the background drawable applied to the two edit fields.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            this.setEditTextBackground(this.phoneEdit);
            this.setEditTextBackground(this.countryCodeEdit);
        }
    }

    /**
     * Inflating with this view as root adds the layout's children directly to it. The notifier
     * fires only after that, because onViewChanged looks the children up. super runs last, once
     * the children exist.
     */
    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            PhoneNumber_.inflate(this.getContext(), R.layout.phone_number, this);
            this.helper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
