/*
 * Static helpers; the request counter is the only state they keep.
 */
package ru.pelraro.instantmessanger;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * Helpers for handing app data between components: contact extras, request ids, and a wait for
 * the components App.onCreate sets up.
 */
public final class AppData {
    /**
     * Seeded with the current time, so the first id is that millisecond count plus one;
     * incrementAndGet keeps ids distinct across threads.
     */
    private static final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis());

    private AppData() {
    }

    /** Writes the contact as the extras "profile_id" and "contact_id". */
    public static void putContact(Intent intent, IMContact contact) {
        intent.putExtra("profile_id", contact.getProfileId());
        intent.putExtra("contact_id", contact.getContactId());
    }

    /** A new id for an outgoing request, unique in this process. */
    public static long nextRequestId() {
        return requestIds.incrementAndGet();
    }

    /** Blocks until App.onCreate has created the profiles. */
    public static void awaitLoaded() throws InterruptedException {
        // Polls every 50 ms with no timeout; interrupting the waiting thread ends the wait with
        // InterruptedException.
        while (AppComponents.profiles == null) {
            Thread.sleep(50);
        }
    }
}
