/*
 * Builds a minimal text message row on the real MessageView base and checks how a bind lays out
 * the row's optional parts. TextContent is the content view and fills itself from the message
 * text. TextRow supplies that view through createContent and hands in its collaborators by hand.
 * The row needs createContentView and prepareHonorIconRequest before its first bind. Binding a
 * message with no predecessor gives a date and a time but no name. Binding the next message with
 * the first as its predecessor takes the date view out of the row.
 */
package com.cyrevia.mobile.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyrevia.mobile.theme.ThemeManager;
import com.cyrevia.mobile.ui.avatar.ContactAvatarBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.flat.chat.ChatListener;
import ru.pelraro.instantmessanger.flat.main.MessageAnimations;
import ru.pelraro.instantmessanger.icq.ICQProfile;

@RunWith(RobolectricTestRunner.class)
public class MessageRowTest {

    static final class TextContent extends TextView implements MessageContent<IMMessage> {
        TextContent(Context context) {
            super(context);
        }

        @Override
        public void bindMessage(IMMessage message) {
            setText(message.getContent());
        }

        @Override
        public void recycle() {
        }
    }

    static final class TextRow extends MessageView<IMMessage, TextContent> {
        TextRow(Context context) {
            super(context);
            // These fields are filled in the constructor so the row has them before
            // createContentView and bind are called.
            themeManager = new ThemeManager(context);
            viewInflater = new ViewInflater();
            animations = new MessageAnimations();
            avatarBinder = new ContactAvatarBinder();
        }

        @Override
        protected TextContent createContent() {
            return new TextContent(getContext());
        }
    }

    @Test
    public void rowAddsAndDropsItsPartsByTheMessagesPlace() {
        Context context = RuntimeEnvironment.getApplication();
        ICQContact contact = new ICQProfile("me", "me").getIcqContact("u7", "Ann", true);
        IMMessage first = new IMMessage(contact, MessageType.TEXT, false, "hi", 1_700_000_000_000L);
        IMMessage second = new IMMessage(contact, MessageType.TEXT, false, "there", 1_700_000_060_000L);
        // Only the second message gets a grouping, so the ungrouped one is expected to get BOTH
        // and the one marked FIRST to get TOP.
        second.setGroupingType(IMMessage.GroupingType.FIRST);
        assertEquals(BubbleStyle.BOTH, MessageView.getBubbleStyle(first));
        assertEquals(BubbleStyle.TOP, MessageView.getBubbleStyle(second));
        // A chat stub in which no message is the first new one and invalidate does nothing.
        ChatListener chat = new ChatListener() {
            public boolean isFirstNewMessage(IMMessage message) { return false; }
            public void invalidate() { }
        };
        TextRow row = new TextRow(context);
        row.createContentView();
        row.prepareHonorIconRequest();

        row.bind(first, null, false, chat);
        View date = row.getDateView();
        assertNotNull(date);
        assertNotNull(row.getTimeView());
        assertNull(row.getNameView());
        assertEquals("hi", ((TextView) row.getContentView()).getText().toString());

        // Passing first as the previous message, sent sixty seconds earlier, makes the row drop
        // its date view. The old view then has no parent, which shows it was removed and not just
        // hidden.
        row.bind(second, first, false, chat);
        assertNull(row.getDateView());
        assertNull(date.getParent());
        assertNotNull(row.getTimeView());
        // The width is exactly 480 and the height unbounded, so the content's right edge can be
        // checked against the row's width.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertEquals(480, row.getContentView().getRight()); // outgoing: at the right edge
    }
}
