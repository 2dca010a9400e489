package ru.pelraro.instantmessanger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runtime state of the app that is not saved: unlocked features, the suggestion pool, activity per profile. */
public class AppState {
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

    /** Marks whether the user is typing in the given profile's chat. */
    public synchronized void setTyping(Object profile, boolean isTyping) {
        typing.put(profile, isTyping);
    }
}
