/*
 * Thin host activity that passes its intent extras straight through as the arguments of a single
 * ContactPickerFragment.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import android.os.Bundle;

import ru.pelraro.instantmessanger.ui.base.ContactHostActivity;

/**
 * Hosts ContactPickerFragment; the intent's extras (mode, chat_id, chat, selected_contacts,
 * contact_id) are the fragment's arguments.
 */
public class ContactPickerActivity extends ContactHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second picker.
        if (savedInstanceState == null) {
            ContactPickerFragment fragment = new ContactPickerFragment();
            Bundle arguments = getIntent().getExtras();
            // An intent without extras still gives the fragment an empty, non-null argument
            // Bundle.
            fragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
