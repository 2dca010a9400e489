/*
 * Holds in-memory flags that are shared across threads; nothing here is persisted. The active and
 * typing maps are keyed by profile or contact object and guarded by this object's monitor.
 * setTyping also tells the server when the typing state of a contact's chat changes.
 */
package ru.pelraro.instantmessanger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.request.SetTypingRequest;
import ru.pelraro.jproto.wim.dto.response.WimResponse;

/** Runtime state of the app that is not saved: unlocked features, the suggestion pool, activity per profile. */
public class AppState {
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads without
     * locking.
     */
    public volatile boolean featuresUnlocked;

    /** Guards suggestedContacts. */
    public final Object suggestionsLock = new Object();
    /** Pool of suggested contacts; null until loaded or after a reset. */
    public List<?> suggestedContacts;

    private final Map<Object, Boolean> active = new HashMap<>();
    private final Map<Object, Boolean> typing = new HashMap<>();

    /** Marks whether the user is active in the given profile's chat. */
    public synchronized void setActive(Object profile, boolean isActive) {
        active.put(profile, isActive);
    }

    /** Marks whether the user is typing in the given chat; a change is sent to the chat's peer as a typing event. */
    public synchronized void setTyping(Object profile, boolean isTyping) {
        // put returns the previous value, which is null on first use. Only a previous TRUE counts
        // as typing, so the first call with true sends an event and the first call with false does
        // not.
        boolean wasTyping = Boolean.TRUE.equals(typing.put(profile, isTyping));
        ICQProfile owner = profile instanceof IMContact ? ((IMContact) profile).getProfile() : null;
        // The map is updated even when nothing is sent, for example for a key that is not a
        // contact or while the connection is down.
        if (wasTyping != isTyping && owner != null && owner.connection.isConnected()) {
            owner.connection.execute(new SetTypingRequest(((IMContact) profile).getContactId(),
                    isTyping ? SetTypingRequest.Typing.typing : SetTypingRequest.Typing.none), new WimConnection.ResponseCallback<WimResponse>() {
                @Override
                public void onResponse(WimResponse response) {
                }

                @Override
                public void onNetworkError(IOException e) {
                }
            });
        }
    }
}
