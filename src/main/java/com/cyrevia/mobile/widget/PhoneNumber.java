/*
 * Builds a phone entry from a country code field, a number field and a warning text, kept in sync
 * with a PhoneNumberDelegate holding phone, country code and region. setPhoneNumberDelegate and
 * the child fields must be set before attach. On attach the view works out its first validity from
 * the account's stored number. It then installs a PhoneTextWatcher, which also watches the country
 * code field, copies the delegate values into the fields, and subscribes to delegate changes.
 * Validation results recolour the fields and go to PhoneNumberListeners. Detach removes the
 * watchers, cancels the pending tasks and drops the subscription.
 */
package com.cyrevia.mobile.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevia.mobile.controller.account.auth.phone.PhoneInputWatcher;
import com.cyrevia.mobile.controller.account.validation.PhoneValidator;
import com.cyrevia.mobile.controller.phone.delegate.PhoneNumberDelegate;

import ru.pelraro.R;
import ru.pelraro.concurrent.util.Tasks;
import ru.pelraro.event.listener.EventListenerHandle;
import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.ProxyListenerSupport;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.util.SimpleTextWatcher;
import ru.pelraro.util.ThemeUtils;

public class PhoneNumber extends LinearLayout {

    /**
     * onValidityChanged receives isValidInput, not the raw validator result.
     */
    public interface PhoneNumberListener {
        void onValidityChanged(boolean validInput);
        void onWarningChanged(boolean warning);
    }

    /**
     * Ties the input watcher's hooks to the enclosing view's delegate, preferences, tints and
     * listeners.
     */
    private final class PhoneTextWatcher extends PhoneInputWatcher {

        private final TextView warningText;

        private final TextView countryCodeView;

        /** Removed from the country code field when the view is detached. */
        private final SimpleTextWatcher countryCodeWatcher;

        /**
         * Building it adds a watcher to the country code field, which onDetachedFromWindow removes
         * again.
         */
        public PhoneTextWatcher(EditText phoneEditText, EditText countryCodeEdit, TextView warningText, String countryCode) {
            super(phoneEditText, countryCode);

            this.countryCodeView = countryCodeEdit;
            this.warningText = warningText;

            countryCodeWatcher = new SimpleTextWatcher() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any change to the country code revalidates the current number text after
                    // normalising it.
                    PhoneTextWatcher.this.validate(PhoneTextWatcher.this.normalize(PhoneTextWatcher.this.editText.getText()));
                }
            };
            countryCodeView.addTextChangedListener(countryCodeWatcher);
        }

        @Override
        protected final String getCountryCode() {
            // The code comes from the delegate, which setCountryCode updates only after setting
            // the field text. A check during that setText still sees the old code, and
            // notifyTextChanged then reruns it.
            return PhoneNumber.this.delegate.getCountryCode();
        }

        @Override
        protected final void clearWarning() {
            warningText.setText(null);
        }

        @Override
        protected final boolean shouldShowFixedLineWarning() {
            // Always false in add-phone mode.
            return !PhoneNumber.this.delegate.addPhoneMode &&
                    App.getPreferences().getBoolean("enable_fixed_line_number_warning", AppPreferences.fixedLineWarningDefault);
        }

        @Override
        protected final boolean isFixedLineBlockEnabled() {
            return App.getPreferences().getBoolean("enable_fixed_line_number_block", AppPreferences.fixedLineBlockDefault);
        }

        @Override
        protected final PhoneValidator.Mode getPhoneAction() {
            // ADD_PHONE in add-phone mode, REGISTRATION otherwise.
            return PhoneNumber.this.delegate.addPhoneMode ? PhoneValidator.Mode.ADD_PHONE : PhoneValidator.Mode.REGISTRATION;
        }

        @Override
        protected final void showWarning(String text, boolean valid, boolean warning) {
            warningText.setText(text);
            // Every shown warning also updates the tints and notifies the listeners.
            onValidationResult(valid, warning);
        }

        @Override
        protected final void onValidationResult(boolean valid, boolean warning) {
            // Tints change only when the warning flag flips: the accent colour when warning,
            // otherwise tintList and the theme's secondary text colour. Listeners are notified on
            // every call, even when nothing changed.
            if (warning != PhoneNumber.this.warning) {
                PhoneNumber.this.warning = warning;
                if (warning) {
                    ColorStateList colorStateList = ColorStateList.valueOf(accentColor);
                    setTint(phoneEdit, colorStateList);
                    setTint(countryCodeEdit, colorStateList);
                    warningView.setTextColor(accentColor);
                } else {
                    setTint(phoneEdit, tintList);
                    setTint(countryCodeEdit, tintList);
                    ThemeUtils.setTextColorFromAttr(warningView, android.R.attr.textColorSecondary);
                }
                // Redraws the field backgrounds so the new tint shows at once.
                phoneEdit.refreshDrawableState();
                countryCodeEdit.refreshDrawableState();
            }
            // Stored before isValidInput runs, since that method reads it.
            PhoneNumber.this.valid = valid;
            PhoneNumber.this.listeners.getProxy().onValidityChanged(PhoneNumber.this.isValidInput());
            PhoneNumber.this.listeners.getProxy().onWarningChanged(warning);
            Logger.debug("PhoneNumber view state valid: {} warning: {}", valid, warning);
        }

        @Override
        protected final void onPhoneChanged(String countryCode) {
            PhoneNumber.this.delegate.setCountryCode(countryCode);
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the base watcher first, then reads its fields. With no result yet the watcher's
            // own regionCode is used. A result without a country gives null, and otherwise the
            // country's region code is used.
            super.onTextChanged(s, start, before, count);

            PhoneNumberDelegate phoneDelegate = PhoneNumber.this.delegate;
            String regionCode;
            if (super.validationResult == null) {
                regionCode = super.regionCode;
            } else {
                PhoneValidator.Result result = super.validationResult;
                if (result.country == null) {
                    regionCode = null;
                } else {
                    regionCode = result.country.regionCode;
                }
            }
            phoneDelegate.regionCode = regionCode;
            PhoneNumber.this.delegate.phone = s.toString();
            // Reports only validity here; warning changes come through onValidationResult.
            PhoneNumber.this.listeners.getProxy().onValidityChanged(PhoneNumber.this.isValidInput());
        }

    }

    public AppCompatEditText phoneEdit;
    TextView warningView;
    private PhoneTextWatcher textWatcher;
    AppCompatEditText countryCodeEdit;
    public PhoneNumberDelegate delegate;
    /**
     * Raw validator outcome, first set on attach; isValidInput also requires both fields to be
     * non-empty.
     */
    public boolean valid = false;
    /**
     * Last warning state, kept so tints are redrawn only when it flips.
     */
    private boolean warning;
    /**
     * -1 when the attribute is missing; the one-argument constructor never reads attributes, so it
     * stays 0 there.
     */
    int fixedHeight;
    int accentColor;
    /**
     * Non-null only between attach and detach.
     */
    private EventListenerHandle listenerRegistration;
    public final ListenerSupport<PhoneNumberListener> listeners = new ProxyListenerSupport<>(PhoneNumberListener.class);

    ColorStateList tintList;
    Drawable editTextBackground;

    public final boolean isValidInput() {
        // An empty country code gives false even when valid is true.
        return !TextUtils.isEmpty(countryCodeEdit.getText()) && !TextUtils.isEmpty(phoneEdit.getText()) && valid;
    }

    /**
     * The returned handle unregisters the listener.
     */
    public final EventListenerHandle addListener(PhoneNumberListener listener) {
        return listeners.register(listener);
    }

    private void notifyTextChanged() {
        // Does nothing while detached. Otherwise it moves the cursor to the end and replays the
        // whole text through onTextChanged, as start 0 with no counts, and then afterTextChanged.
        if (textWatcher != null) {
            phoneEdit.setSelection(phoneEdit.getText().length(), phoneEdit.getText().length());
            textWatcher.onTextChanged(phoneEdit.getText(), 0, 0, 0);
            textWatcher.afterTextChanged(phoneEdit.getText());
        }
    }

    public String getFormattedPhoneNumberForInvite() {
        // For example "+1" and "555" give "+1 555".
        return countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
    }

    private static void setTint(AppCompatEditText editText, ColorStateList tint) {
        // On API 21 exactly the AppCompat support tint is used; every other level goes through
        // ViewCompat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            editText.setSupportBackgroundTintList(tint);
        } else {
            ViewCompat.setBackgroundTintList(editText, tint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout preview skips this, so no watcher or delegate is set up there.
        if (!isInEditMode()) {
            // Valid only while the entered number and code still match the ones stored for the account
            PhoneNumberDelegate phoneDelegate = this.delegate;
            String savedPhone = phoneDelegate.account.getPhoneNumber();
            String savedCountryCode = phoneDelegate.account.getCountryCode();
            // Null delegate values count as matching, and the delegate phone is reduced to digits
            // first; for example "5-55" matches a saved "555".
            valid = !TextUtils.isEmpty(savedPhone) && !TextUtils.isEmpty(savedCountryCode)
                    && (phoneDelegate.phone == null || TextUtils.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.normalizeDigitsOnly(phoneDelegate.phone), savedPhone))
                    && (phoneDelegate.countryCode == null || TextUtils.equals(phoneDelegate.countryCode, savedCountryCode));
            textWatcher = new PhoneTextWatcher(phoneEdit, countryCodeEdit, warningView, delegate.regionCode);
            // textWatcher must exist before setPhone and setCountryCode, because their
            // notifyTextChanged does nothing while it is null.
            phoneEdit.addTextChangedListener(textWatcher);
            setPhone(delegate.getPhone());
            setCountryCode(delegate.getCountryCode());
            // Copies delegate changes made elsewhere into the fields; a number change also resets
            // the country code.
            listenerRegistration = delegate.listeners.register(new PhoneNumberDelegate.Listener() {
                @Override
                public final void onCountryCodeChanged() {
                    setCountryCode(delegate.getCountryCode());
                }

                @Override
                public final void onNumberChanged() {
                    setPhone(delegate.getPhone());
                    setCountryCode(delegate.getCountryCode());
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        phoneEdit.removeTextChangedListener(textWatcher);
        countryCodeEdit.removeTextChangedListener(textWatcher.countryCodeWatcher);
        PhoneInputWatcher watcher = textWatcher;
        // Cancels the watcher's pending validation and lookup so neither runs after detach.
        Tasks.cancel(watcher.pendingValidationTask);
        Tasks.cancel(watcher.pendingLookupTask);
        textWatcher = null;
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
        super.onDetachedFromWindow();
    }

    public void setCountryCode(String countryCode) {
        // Prefixes "+" when missing: "7" becomes "+7" and "" stays empty. A null code throws here.
        if (!countryCode.startsWith("+") && !TextUtils.isEmpty(countryCode)) {
            countryCode = "+" + countryCode;
        }
        countryCodeEdit.setText(countryCode);
        delegate.setCountryCode(countryCode);
        notifyTextChanged();
    }

    void setEditTextBackground(AppCompatEditText editText) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.phone_edittext_bg);
        // Mutating gives this field its own drawable state, so tinting it does not change other
        // users of the same drawable.
        drawable.mutate();
        editText.setBackgroundDrawable(drawable);
        editText.setSupportBackgroundTintList(tintList);
        editText.refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        phoneEdit.setFocusable(enabled);
        phoneEdit.setFocusableInTouchMode(enabled);
        // Disabling also takes away focus and hides the keyboard.
        if (!enabled) {
            AppUtils.hideSoftInput(phoneEdit);
        }
    }

    public void setPhone(String phone) {
        phoneEdit.setText(phone);
        delegate.phone = phone;
        notifyTextChanged();
    }

    /**
     * Reads fixedHeight, -1 when absent, and recycles the TypedArray afterwards.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PhoneNumber, 0, 0);
        fixedHeight = (int) attrsArray.getDimension(R.styleable.PhoneNumber_fixedHeight, -1);
        attrsArray.recycle();
    }

    public PhoneNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PhoneNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhoneNumber(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        readAttributes(context, attrs);
    }

    public PhoneNumber(Context context) {
        super(context);
    }

    /**
     * Must be called before attach, because onAttachedToWindow reads the delegate.
     */
    public void setPhoneNumberDelegate(PhoneNumberDelegate delegate) {
        this.delegate = delegate;
    }
}
