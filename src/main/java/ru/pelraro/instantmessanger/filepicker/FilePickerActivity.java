/*
 * Puts FilePickerFragment in the activity's content view and adds nothing else.
 */
package ru.pelraro.instantmessanger.filepicker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Started for result from the chat's attach menu; FilePickerFragment sets the result.
 */
public class FilePickerActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FilePickerFragment())
                    .commit();
        }
    }
}
