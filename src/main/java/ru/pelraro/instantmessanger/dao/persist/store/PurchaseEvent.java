/*
 * Carries a pack and where its purchase stands. The two-argument constructor sets error to 0, so
 * non-ERROR events always read 0.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import ru.pelraro.instantmessanger.modernui.store.PendingPack;

/** Posted on the event bus as a purchase or uninstall goes on. */
public class PurchaseEvent {
    public enum Status {
        PENDING, ERROR, INSTALLED, UNINSTALLED
    }

    public final PendingPack pack;
    public final Status status;
    /** For ERROR: the server's status, or 0 when there was no answer. */
    public final int error;

    public PurchaseEvent(PendingPack pack, Status status) {
        this(pack, status, 0);
    }

    public PurchaseEvent(PendingPack pack, Status status, int error) {
        this.pack = pack;
        this.status = status;
        this.error = error;
    }
}
