/*
 * Runs ContactPickerActivity against a loopback server that holds one group chat. The test signs
 * in a profile, fills its contact list locally and opens the picker for that chat. It then pumps
 * the main looper until the member list from the server has loaded, and checks who is listed and
 * who is pre-checked. A second picker opened for a chat the server does not know must show an
 * error toast and finish. open builds the activity from the chat's descriptor; row renders one
 * adapter row to reach its view holder; idle gives background work 50 ms and then drains the main
 * looper.
 */
package ru.pelraro.instantmessanger.flat.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import loopback.MessengerServer;
import ru.pelraro.components.AppComponents;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.flat.ContactItem;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.util.ContactActionsTest;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    @Test
    public void listsTheContactListWithTheChatMembersFromTheServerChecked() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            // The chat is created with account 300 as its owner, which is Bob below.
            String chatId = server.createChat("300", "Team", false);
            ICQProfile me = new ICQProfile("100", "u@x");
            ContactActionsTest.startSession(me);
            AppComponents.profiles.updateProfile(me);
            String[][] contacts = {{"200", "Carol", "16"}, {"300", "Bob", "16"}, {"400", "Spam", "17"}};
            for (String[] contact : contacts) { // flags: 16 in the contact list, 1 ignored
                me.addContact(new ru.pelraro.instantmessanger.contacts.ICQContact(me, new IcqContactData(null, "100", contact[0], contact[1], null, 0, Integer.parseInt(contact[2]), 0, 0, 0, 0, null)));
            }

            ContactPickerFragment picker = open(me, chatId);
            // Up to 100 rounds of idle, about 5 s, until rows appear.
            for (int i = 0; i < 100 && picker.adapter.getCount() == 0; i++) {
                idle();
            }
            assertEquals(2, picker.adapter.getCount()); // the ignored contact is left out
            // Bob, the member, is listed first, ahead of Carol.
            assertEquals("Bob", picker.adapter.getItemAt(0).getContact().getName());
            assertTrue(row(picker, 0).checkBox.isChecked()); // Bob owns the chat: a member
            assertFalse(row(picker, 1).checkBox.isChecked());

            // A chat the server does not know: the members can't load, so the picker says so and closes.
            picker = open(me, "999@chat.agent");
            // The same bounded wait, here until the activity finishes after the failed load.
            for (int i = 0; i < 100 && !picker.getActivity().isFinishing(); i++) {
                idle();
            }
            assertTrue(picker.getActivity().isFinishing());
            assertEquals(App.getInstance().getString(2131362086), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    private static ContactPickerFragment open(ICQProfile me, String chatId) {
        ChatParticipant chat = (ChatParticipant) me.getIcqContact(chatId, "Team", true);
        // The chat is handed over through its descriptor, the only extra the picker gets.
        Intent intent = new Intent(App.getInstance(), ContactPickerActivity.class).putExtra("chat", chat.getDescriptor());
        ContactPickerActivity activity = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
        return (ContactPickerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ContactItem.ViewHolder row(ContactPickerFragment picker, int position) {
        // With no view to reuse, getView builds a fresh row. Its tag holds the
        // ContactItem.ViewHolder whose checkBox shows membership.
        return (ContactItem.ViewHolder) ((LinearLayout) picker.adapter.getView(position, null, (android.view.ViewGroup) picker.getView())).getTag();
    }

    private static void idle() throws InterruptedException {
        // The sleep gives worker threads time to post results before the main looper is drained.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
