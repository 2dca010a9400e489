/*
 * Broadcasts install-referrer intents to the receiver the app registers and checks what it stores
 * in Counters. An invite referrer saves the chat id to open after login, with its case kept. A
 * utm_content value saves the contact to open after login.
 */
package ru.pelraro.instantmessanger;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The install referrer as the manifest's receiver gets it. */
@RunWith(RobolectricTestRunner.class)
public class ChatReferrerReceiverTest {
    private static void sendReferrer(String referrer) {
        App.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // The broadcast is delivered on the main looper, so the looper is idled before Counters is
        // read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inviteStoresTheChatToOpenAndKeepsTheIdsCase() {
        sendReferrer("PID=Invite&c=AbC");
        assertEquals("AbC", Counters.getString(Counters.Misc.OPEN_CHAT_AFTER_LOGIN));
        sendReferrer("x=1&utm_content=777");
        assertEquals("777", Counters.getString(Counters.Misc.OPEN_CONTACT_AFTER_LOGIN));
    }
}
