/*
 * Starts a loopback messenger server with two accounts, signs in Ann's profile and opens
 * ChatActivity on her contact Bob. The test then checks what reaches Bob by polling his event
 * stream through a second WIM session. openChatWithBob must run first in each test, since it sets
 * server and bob, which next and tearDown rely on.
 */
package ru.pelraro.instantmessanger.flat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import loopback.MessengerServer;
import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.util.ContactActionsTest;

/** The chat screen as the app opens it: Ann (signed in) chats with Bob, who reads his events from the loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatActivityTest {
    /**
     * A fresh server per test, created in openChatWithBob and stopped in tearDown.
     */
    MessengerServer server;
    WimConnection bob;

    private ChatInputController openChatWithBob() throws IOException {
        server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        server.addAccount("100", "tok100", "key100", "+7100", "Ann");
        server.addAccount("200", "tok200", "key200", "+7200", "Bob");
        ICQProfile ann = new ICQProfile("100", "ann");
        AppComponents.profiles.updateProfile(ann);
        // Adds Bob to Ann's contact list, so the activity can resolve contact_id 200.
        ann.getIcqContact("200", "Bob", true);
        ContactActionsTest.startSession(ann);
        bob = ContactActionsTest.startSession(new ICQProfile("200", "bob"));
        // Only the activity's input controller is returned, since the tests act on it.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("contact_id", "200")).setup().get().input;
    }

    /** Bob's next event of this type, waited for up to about 5 s. */
    private JsonObject next(String type) throws IOException {
        // Up to 50 fetches. Events of other types in each batch are dropped, and the first
        // matching event is returned.
        for (int i = 0; i < 50; i++) {
            for (Event event : bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 100)).events) {
                if (type.equals(event.type)) {
                    return event.eventData;
                }
            }
        }
        // fail throws, so the return below is never reached.
        fail("no " + type + " event");
        return null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextReachesThePeerWhenSendIsTapped() throws IOException {
        ChatInputController input = openChatWithBob();
        input.getInputField().setText("hi");
        input.sendButton.performClick();
        assertEquals("", input.getText());
        // The sent text reaches Bob as an im event carrying the message.
        assertEquals("hi", next("im").get("message").getAsString());
    }

    @Test
    public void typingIsSentOncePerChange() throws IOException {
        ChatInputController input = openChatWithBob();
        input.getInputField().append("h");
        // The first typed character already produces a typing event.
        assertEquals("typing", next("typing").get("typingStatus").getAsString());
        input.getInputField().append("i");
        // Clearing the field sends a second typing event with status none.
        input.clearInput();
        assertEquals("none", next("typing").get("typingStatus").getAsString());
    }
}
