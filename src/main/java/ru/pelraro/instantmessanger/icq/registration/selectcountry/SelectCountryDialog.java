/*
 * Builds a single-choice list of every region that libphonenumber supports, sorted by localized
 * country name and shown with its calling code. A tap looks up the region at the tapped index. It
 * passes the region code and a plus-prefixed calling code to the listener field, or to the host
 * activity when the field is null.
 */
package ru.pelraro.instantmessanger.icq.registration.selectcountry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries with their calling codes; the chosen one goes to the listener, else to the
 * host activity when it is a Listener.
 */
public class SelectCountryDialog extends DialogFragment {

    public interface Listener {
        void onCountrySelected(String regionCode, String countryCode);
    }

    public static class Builder {
        public final Bundle args = new Bundle();
    }

    /** Told the pick instead of the host activity, e.g. the phone entry's delegate; not kept across re-creation. */
    public Listener listener;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        final List<String> regions = new ArrayList<>(util.getSupportedRegions());
        // The Collator sorts by the current locale's rules, so accented and mixed-case names order
        // as readers of that locale expect rather than by raw character codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(name(a), name(b));
            }
        });
        // items is built in the same order as the sorted regions, so the index a tap reports also
        // indexes regions.
        CharSequence[] items = new CharSequence[regions.size()];
        for (int i = 0; i < items.length; i++) {
            // For example, region "DE" is shown as "Germany (+49)" under an English locale.
            items[i] = name(regions.get(i)) + " (+" + util.getCountryCodeForRegion(regions.get(i)) + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String region = regions.get(which);
                        // The listener field wins over the activity. If neither one is a Listener,
                        // the tap only dismisses the dialog, as an AlertDialog item list does by
                        // default.
                        Object target = listener != null ? listener : getActivity();
                        if (target instanceof Listener) {
                            ((Listener) target).onCountrySelected(region, "+" + util.getCountryCodeForRegion(region));
                        }
                    }
                })
                .create();
    }

    /**
     * An empty language with the region code yields the region's display name in the default
     * locale.
     */
    private static String name(String region) {
        return new Locale("", region).getDisplayCountry();
    }
}
