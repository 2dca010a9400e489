/*
 * Describes a buddylist/setBuddyAttribute call that changes a contact's friendly name. The
 * constructor fixes the method path and stores the buddy id and the new name.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.EditBuddyResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class EditBuddyRequest extends ApiBasedRequest<EditBuddyResponse> {
    /**
     * The buddy id is sent under the name buddy rather than the field name.
     */
    @SerializedAlias("buddy")
    private String buddyId;

    private String friendly;
    @SuppressWarnings("UnusedDeclaration")
    private String smsNumber;
    @SuppressWarnings("UnusedDeclaration")
    private String workNumber;
    @SuppressWarnings("UnusedDeclaration")
    private String otherNumber;
    @SuppressWarnings("UnusedDeclaration")
    private String phoneNumber;
    @SuppressWarnings("UnusedDeclaration")
    private String note;

    public EditBuddyRequest(String buddyId, String friendly) {
        super("buddylist/setBuddyAttribute");
        this.buddyId = buddyId;
        this.friendly = friendly;
        // The phone and note fields are set to null explicitly, so only buddy and friendly carry
        // values.
        this.smsNumber = null;
        this.workNumber = null;
        this.otherNumber = null;
        this.phoneNumber = null;
        this.note = null;
    }
}
