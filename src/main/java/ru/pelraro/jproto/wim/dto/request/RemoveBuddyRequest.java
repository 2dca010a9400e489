/*
 * Asks buddylist/removeBuddy to remove one buddy. The buddy id is sent as buddy, and the group
 * field carries the aliases group and allGroups.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.RemoveBuddyResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class RemoveBuddyRequest extends ApiBasedRequest<RemoveBuddyResponse> {
    private boolean allGroups;
    @SerializedAlias("buddy")
    private String buddyId;
    @SerializedAlias(alternate = "allGroups", value = "group")
    private String groupId;

    private RemoveBuddyRequest(String buddyId) {
        super("buddylist/removeBuddy");
        // Every instance has allGroups set to true and groupId set to null, so no single group is
        // named.
        this.allGroups = true;
        this.buddyId = buddyId;
        this.allGroups = true;
        this.groupId = null;
    }

    public RemoveBuddyRequest(String buddyId, byte marker) {
        this(buddyId);
    }
}
