/*
 * Builds MessagePagerAdapter over a text, a sticker and a camera photo message. Each page is
 * instantiated into a plain FrameLayout that stands in for a ViewPager, and the view showing each
 * message must carry the shared click listener. instantiateItem adds the page to the container and
 * returns it, and destroyItem removes it again, which the final child counts follow.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The popup pager: one page per message, text, sticker and media pages, all clickable. */
@RunWith(RobolectricTestRunner.class)
public class MessagePagerAdapterTest {
    @Test
    public void pagesShowTextAndStickerMessages() {
        ICQContact contact = new ICQContact(new ICQProfile("100", "me"), "123");
        // One listener is shared by all pages and is checked by identity with assertSame.
        View.OnClickListener click = v -> { };
        MessagePagerAdapter adapter = new MessagePagerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new IMMessage(contact, MessageType.TEXT, true, "hello", 1000L),
                new IMMessage(contact, MessageType.STICKER, true, "ext:3:sticker:1", 2000L),
                new IMMessage(contact, MessageType.CAMERA_PHOTO, true, "/nowhere/photo.jpg", 3000L)), click);
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());

        // Page 0 is the text message, shown in notification_text.
        View text = (View) adapter.instantiateItem(pager, 0);
        TextView textView = text.findViewById(R.id.notification_text);
        assertEquals("hello", textView.getText().toString());
        assertSame(click, shadowOf(textView).getOnClickListener());

        View sticker = (View) adapter.instantiateItem(pager, 1);
        assertSame(click, shadowOf((View) sticker.findViewById(R.id.sticker)).getOnClickListener());

        // The photo path does not exist, yet the page is still built, with the size view clickable
        // and the game view given a background.
        View media = (View) adapter.instantiateItem(pager, 2);
        assertSame(click, shadowOf((View) media.findViewById(R.id.size)).getOnClickListener());
        assertNotNull(media.findViewById(R.id.game).getBackground());
        // Every instantiateItem call added one child, giving three.
        assertEquals(3, pager.getChildCount());
        adapter.destroyItem(pager, 0, text);
        assertEquals(2, pager.getChildCount());
    }
}
