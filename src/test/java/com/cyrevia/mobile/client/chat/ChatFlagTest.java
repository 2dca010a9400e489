/*
 * Checks that ChatFlag values read their state from a ChatParticipant and write it into a
 * ChatSettings.
 */
package com.cyrevia.mobile.client.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrevia.mobile.controller.chat.ChatSettings;

import org.junit.Test;

import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.icq.ICQProfile;

public class ChatFlagTest {
    @Test
    public void flagsReadTheParticipantAndWriteTheirOwnSetting() {
        ChatParticipant chat = new ChatParticipant(new ICQProfile("100", "me"), "team@chat.agent");
        // A default role of readonly is what READONLY reports as set, while PUBLIC stays unset.
        chat.cid.defaultRole = "readonly";
        assertTrue(ChatFlag.READONLY.isSet(chat));
        assertFalse(ChatFlag.PUBLIC.isSet(chat));

        ChatSettings settings = new ChatSettings();
        // Clearing READONLY writes member as the default role. Setting PUBLIC sets isPublic alone
        // and leaves live false.
        ChatFlag.READONLY.apply(settings, false);
        assertEquals("member", settings.defaultRole);
        ChatFlag.PUBLIC.apply(settings, true);
        assertTrue(settings.isPublic);
        assertFalse(settings.live);
    }
}
