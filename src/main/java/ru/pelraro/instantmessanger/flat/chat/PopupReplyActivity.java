/*
 * Reuses ChatActivity for the popup, swapping its input for PopupAnswerPanel and turning typing
 * status off. onCreate adds a pager of the contact's cached incoming messages on top of the
 * content view. A tap on a page hands over to the full chat and closes the popup.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrevia.mobile.controller.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.FastArrayList;

/**
 * The quick-reply popup shown over other apps: the answer panel, whose sends go through
 * PopupSendMessageService.
 */
public class PopupReplyActivity extends ChatActivity {
    /**
     * Above the answer panel: the chat's incoming messages in memory, one page each (the newest
     * shown); a tap on one opens the full chat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty when the contact is not an ICQContact or no message store exists yet, and
        // then no pager is added.
        FastArrayList<IMMessage> cached = new FastArrayList<>();
        if (contact instanceof ICQContact && AppComponents.messageStore != null) {
            AppComponents.messageStore.collectMessages((ICQContact) contact, cached);
        }
        List<IMMessage> incoming = new ArrayList<>();
        // Only incoming messages get pages; the user's own messages are skipped.
        for (int i = 0; i < cached.size; i++) {
            if (cached.get(i).isIncoming()) {
                incoming.add(cached.get(i));
            }
        }
        // With no incoming messages the popup shows the answer panel alone.
        if (!incoming.isEmpty()) {
            ViewPager pager = new ViewPager(this);
            pager.setAdapter(new MessagePagerAdapter(this, incoming, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.openChat(PopupReplyActivity.this, contact, null);
                    // Finishing here keeps the popup from staying behind the chat it just opened.
                    finish();
                }
            }));
            // Pages follow the collected order, so the last index is the page selected first.
            pager.setCurrentItem(incoming.size() - 1);
            ((ViewGroup) findViewById(android.R.id.content)).addView(pager,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(160), Gravity.TOP));
        }
    }

    @Override
    protected ChatInputController createInput() {
        // ChatActivity calls this to build its input, and here that input is the popup's answer
        // panel.
        return new PopupAnswerPanel();
    }

    @Override
    public boolean isTypingStatusEnabled() {
        // The popup never reports that the user is typing.
        return false;
    }
}
