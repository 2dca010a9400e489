/*
 * Gives ChatInputController everything it needs from the screen around it, through one interface.
 * ChatActivity answers all three activity calls with itself and all three contact calls with the
 * same contact. Because ChatHost extends SharingCallback, any host must also implement that
 * interface's methods.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.sharing.SharingCallback;

/**
 * The screen that holds a chat input bar: the chat itself or the quick-reply popup.
 */
public interface ChatHost extends SharingCallback {
    ChatInputMode getInputMode();

    /** The activity whose window and intent the input bar uses. */
    Activity getChatActivity();

    /** The activity that is closed after a popup send. */
    Activity getHostActivity();

    Context getContext();

    IMContact getContact();

    /** The chat whose typing status is reported. */
    IMContact getProfile();

    /** The chat marked active when the full chat is opened. */
    IMContact getChatProfile();

    boolean isTypingStatusEnabled();

    void beforeEmptySend();

    void afterEmptySend();

    void onMessageSent();
}
