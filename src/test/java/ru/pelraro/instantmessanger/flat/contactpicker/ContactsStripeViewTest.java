/*
 * Checks ContactsStripeView_ built directly from the application context. onFinishInflate is
 * called by hand to wire the recycler view and the start button, and an observer records the
 * changed and inserted notifications from its adapter. The stripe starts with two empty slots:
 * added contacts fill those slots before new ones are inserted, and the start button needs two
 * contacts or a snap item.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.cyrevia.mobile.controller.snap.SelfSnap;
import com.cyrevia.mobile.ui.send.SnapAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

@RunWith(RobolectricTestRunner.class)
public class ContactsStripeViewTest {
    final ICQProfile profile = new ICQProfile("100", "me");
    /**
     * Each entry reads changed or inserted followed by the start position; counts are not
     * recorded.
     */
    final List<String> notified = new ArrayList<>();
    ContactsStripeView_ stripe;

    @Before
    public void setUp() {
        stripe = new ContactsStripeView_(RuntimeEnvironment.getApplication());
        // Must run before recyclerView or startButton are touched, since it sets them up.
        stripe.onFinishInflate();
        stripe.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                notified.add("changed " + start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("inserted " + start);
            }
        });
    }

    private IMContact contact(String id) {
        return new ICQContact(profile, id);
    }

    @Test
    public void startButtonNeedsTwoContactsAndEmptySlotsFillUp() {
        // An empty stripe already shows two items.
        assertEquals(2, stripe.recyclerView.getAdapter().getItemCount());
        stripe.setContacts(Collections.singletonList(contact("a")));
        assertFalse(stripe.startButton.isEnabled());
        stripe.addContact(contact("b"));
        assertTrue(stripe.startButton.isEnabled());
        stripe.addContact(contact("c"));
        // The third contact goes past the two slots and grows the list to three.
        assertEquals(3, stripe.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void withASnapContactsFollowThePreview() {
        stripe.setSnapItem(new SnapAttachment(new SelfSnap("/sdcard/snap.jpg")));
        // The snap alone enables the start button, with no contacts yet.
        assertTrue(stripe.startButton.isEnabled());
        stripe.addContact(contact("a"));
        stripe.addContact(contact("b"));
        assertEquals(3, stripe.recyclerView.getAdapter().getItemCount());
        // The first contact fills the empty slot at position 1 in place, reported as a change, and
        // the second is inserted at position 2, giving three items.
        assertEquals(java.util.Arrays.asList("changed 1", "inserted 2"), notified);
    }
}
