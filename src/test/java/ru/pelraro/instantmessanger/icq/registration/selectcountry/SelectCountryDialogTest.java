/*
 * Checks that picking a country in the dialog opened from a phone-number widget updates both the
 * widget's delegate and its visible country field. The test clicks the field, finds the dialog
 * through the delegate's fragment manager, scans the list for the entry ending in "(+49)" and
 * clicks it through the Robolectric shadow.
 */
package ru.pelraro.instantmessanger.icq.registration.selectcountry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyrevia.mobile.controller.phone.delegate.PhoneNumberDelegate;
import com.cyrevia.mobile.widget.PhoneNumber_;
import com.cyrevia.mobile.widget.WidgetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.instantmessanger.App;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SelectCountryDialogTest {
    @Test
    public void countryPickedFromThePhoneEntryReachesItsField() {
        PhoneNumber_ view = WidgetsTest.phoneView();
        PhoneNumberDelegate delegate = view.delegate;
        TextView countryField = view.findViewById(2131821167);
        countryField.performClick();
        // The dialog is looked up by its fully qualified class name, used as the fragment tag, so
        // a different tag would leave this lookup with a null fragment.
        DialogFragment shown = (DialogFragment) delegate.fragmentManager.findFragmentByTag(SelectCountryDialog.class.getName());
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        int germany = 0;
        // Items are matched by their string form rather than by position, so the test does not
        // depend on the list's order.
        while (!String.valueOf(items.getItem(germany)).endsWith("(+49)")) {
            germany++;
        }
        shadowOf(dialog).clickOnItem(germany);
        assertEquals("+49", delegate.getCountryCode());
        assertEquals("+49", countryField.getText().toString());
    }
}
