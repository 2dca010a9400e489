/*
 * Exercises ChatInputController and its popup variant PopupAnswerPanel outside a chat screen. A
 * plain Activity holds the view, and Host, a minimal ChatHost, answers for the chat: it returns
 * one contact as contact, profile and chat profile, and counts sends. create sets the host and
 * initial extras before onCreateView, puts the view into a fresh root and calls onResume last, so
 * each test starts with the contact's draft loaded into the field. The tests cover sending by
 * enter and by button, saving and restoring the draft, panel switching with the window's soft
 * input mode, the send icon tint, shared contacts turned into a draft, image search and backspace.
 */
package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.cyrevia.mobile.controller.nis.ImageSearchControllerFactory;
import com.cyrevia.mobile.controller.nis.ImageSearchListener;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.ExternalContentUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatInputControllerTest {
    /**
     * sent counts onMessageSent calls and emptySends counts beforeEmptySend calls, so a test can
     * tell a real send from a blank one.
     */
    static class Host implements ChatHost {
        final Activity activity;
        final ChatInputMode mode = new ChatInputMode();
        IMContact contact;
        int sent, emptySends;

        Host(Activity activity, IMContact contact) {
            this.activity = activity;
            this.contact = contact;
        }

        public ChatInputMode getInputMode() { return mode; }
        public Activity getChatActivity() { return activity; }
        public Activity getHostActivity() { return activity; }
        public Context getContext() { return activity; }
        public IMContact getContact() { return contact; }
        public IMContact getProfile() { return contact; }
        public IMContact getChatProfile() { return contact; }
        public boolean isTypingStatusEnabled() { return true; }
        public void beforeEmptySend() { emptySends++; }
        public void afterEmptySend() { }
        public void onMessageSent() { sent++; }
    }

    Activity activity;
    ICQContact contact;
    Host host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        contact = new ICQContact(new ICQProfile("100", "me"), "123");
        // An empty draft makes the first onResume start with an empty field.
        contact.getData().draft = "";
        host = new Host(activity, contact);
    }

    private ChatInputController create(ChatInputController input, Bundle extras) {
        input.setChatHost(host);
        // The extras must be set before onCreateView, which is where they are applied.
        input.initialExtras = extras;
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(input.onCreateView(activity.getLayoutInflater(), root));
        input.onResume();
        return input;
    }

    private ChatInputController popup(Bundle extras) {
        return create(new PopupAnswerPanel(), extras);
    }

    @Test
    public void enterSendsTheTypedTextAndClearsTheField() {
        // The preference is set before the controller is built, so enter acts as send.
        App.getPreferences().edit().putBoolean("preference_send_message_by_enter", true).apply();
        ChatInputController input = popup(null);
        input.getInputField().append("hi");
        // The newline triggers the send instead of staying in the text: the message goes to
        // PopupSendMessageService with the contact id and a positive request id, and the field is
        // cleared.
        input.getInputField().append("\n");
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PopupSendMessageService.class.getName(), service.getComponent().getClassName());
        assertEquals("hi", service.getStringExtra("chat_message"));
        assertEquals("123", service.getStringExtra("contact_id"));
        assertTrue(service.getLongExtra("popup_req_id", 0) > 0);
        assertEquals("", input.getText());
        assertEquals(1, host.sent);
    }

    @Test
    public void blankSendOnlyHidesThePanels() {
        // The anonymous subclass forces PTT to be available, so the PTT panel can be opened.
        ChatInputController input = create(new ChatInputController() {
            @Override
            protected boolean isPttAvailable() {
                return true;
            }
        }, null);
        host.mode.setPanelOpen(true, ChatInputMode.InputAction.PTT);
        // Whitespace only counts as blank: the host sees one empty send and no message, and the
        // open PTT panel closes.
        input.setInputText("  ");
        input.sendButton.performClick();
        assertEquals(0, host.sent);
        assertEquals(1, host.emptySends);
        assertTrue(!host.mode.isPttPanelOpen());
    }

    @Test
    public void draftIsSavedOnPauseAndPutBackOnResume() {
        ChatInputController input = popup(null);
        input.getInputField().setText("abc");
        input.onPause();
        assertEquals("abc", contact.getDraft());

        // The draft is changed behind the controller. Resume reloads it and places the cursor at
        // its end, so x of length 1 gives selection 1.
        contact.getData().draft = "x";
        input.onResume();
        assertEquals("x", input.getText());
        assertEquals(1, input.getInputField().getSelectionStart());
    }

    @Test
    public void panelButtonOpensTheSmileyPanelAndRestoresResizeLater() {
        ChatInputController input = popup(null);
        // The button opens the smiley panel and sets the window to adjust nothing, so the window
        // does not resize while the panel takes the keyboard's place.
        input.leftButton.performClick();
        assertTrue(host.mode.isKeyboardPanelOpen());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // After 150 ms the mode is set back. Masking with 0xff keeps both the adjust and the state
        // bits, which must read resize together with always hidden.
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & 0xff);
    }

    @Test
    public void sendIconLosesTheInactiveTintOnceThereIsText() {
        ChatInputController input = popup(null);
        // With an empty field the send icon carries a tint; any text removes the filter.
        assertNotNull(input.sendButton.getColorFilter());
        input.setInputText("a");
        assertNull(input.sendButton.getColorFilter());
    }

    @Test
    public void sharedContactsBecomeADraftOneLinePerField() {
        Bundle mail = new Bundle();
        // The first shared contact has a name and a phone but no mail; the second has only a mail.
        // The draft gets one line per present field in the order name, phone, mail, and absent
        // values are skipped.
        mail.putParcelableArrayList("external_mail", new ArrayList<>(Arrays.asList(
                new ExternalContentUtils.MailData(new ExternalContentUtils.Contact(new ArrayList<String>(), "Ann", "1")),
                new ExternalContentUtils.MailData(new ExternalContentUtils.Contact(new ArrayList<>(Arrays.asList("b@x")), null, null)))));
        popup(mail);
        assertEquals("Name: Ann\nPhone: 1\nMail: b@x", contact.getDraft());
        // The bundle is emptied once its contacts are used.
        assertTrue(mail.isEmpty());
    }

    @Test
    public void imageSearchStartsFromTheTypedText() {
        final int[] started = new int[1];
        // The listener is registered on the shared factory instance before the controller is
        // created.
        ImageSearchControllerFactory.getInstance(activity).listeners.register(new ImageSearchListener() {
            public void onStart() {
                started[0]++;
            }

            public void onError() {
            }
        });
        ChatInputController input = popup(null);
        // With the keyboard panel open and text typed, the left button starts an image search for
        // that text instead of opening the smiley panel; the click is also recorded in
        // preferences.
        host.mode.setPanelOpen(true, ChatInputMode.InputAction.KEYBOARD);
        input.getInputField().setText("cats");
        input.leftButton.performClick();
        assertEquals(1, started[0]);
        assertTrue(host.mode.isImageSearchPanelOpen());
        assertTrue(App.getPreferences().getBoolean("native_image_search_clicked", false));
    }

    @Test
    public void backspaceDeletesOneCharacter() {
        ChatInputController input = popup(null);
        input.setInputText("ab");
        // One backspace removes only the last character.
        input.sendBackspace();
        assertEquals("a", input.getText());
    }
}
