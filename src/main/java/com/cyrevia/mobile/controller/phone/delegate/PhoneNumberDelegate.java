/*
 * Holds a phone entry's country code, number and region outside its view, and tells listeners when
 * the country code changes. A country picked in SelectCountryDialog goes through setCountryCode,
 * so listeners hear of it only when the code differs. The other fields are public and set
 * directly, without any notification.
 */
package com.cyrevia.mobile.controller.phone.delegate;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import ru.pelraro.event.listener.ListenerSupport;
import ru.pelraro.event.listener.ProxyListenerSupport;
import ru.pelraro.instantmessanger.icq.registration.selectcountry.SelectCountryDialog;

/**
 * The state behind a phone entry view, kept by the screen so that it outlives the view: the
 * country code, the number, their region and the account whose number is being confirmed.
 */
public class PhoneNumberDelegate implements SelectCountryDialog.Listener {

    public interface Listener {
        void onCountryCodeChanged();

        void onNumberChanged();
    }

    /** The account's number as it is stored. */
    public interface Account {
        String getPhoneNumber();

        String getCountryCode();
    }

    public final ListenerSupport<Listener> listeners = new ProxyListenerSupport<>(Listener.class);
    public final Account account;
    public FragmentManager fragmentManager;
    public boolean addPhoneMode;
    public String regionCode;
    public String phone;
    public String countryCode;

    public PhoneNumberDelegate(Account account) {
        this.account = account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** Listeners hear of a code that differs from the one kept. */
    public void setCountryCode(String countryCode) {
        // TextUtils.equals treats two nulls as equal and null as different from any string.
        // Setting the same code again, or null twice, therefore notifies nobody.
        if (!TextUtils.equals(this.countryCode, countryCode)) {
            this.countryCode = countryCode;
            listeners.getProxy().onCountryCodeChanged();
        }
    }

    /** The country picked in the SelectCountryDialog that the phone entry opens. */
    @Override
    public void onCountrySelected(String regionCode, String countryCode) {
        setCountryCode(countryCode);
    }

    public String getPhone() {
        return phone;
    }
}
