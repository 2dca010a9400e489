/*
 * Describes a presence/get call for one or more contacts. The mdir, capabilities, friendly and
 * presenceIcon flags are each fixed at 1.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Collections;
import java.util.Set;

import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class GetPresenceRequest extends ApiBasedRequest<GetPresenceResponse> {

    private int mdir = 1;
    private int capabilities = 1;
    private int friendly = 1;

    private int presenceIcon = 1;

    @SerializedAlias(value = "t", multiple = true)
    private Set<String> buddyIds;

    public GetPresenceRequest(String singleBuddyId) {
        // The single-id constructor wraps the id in an immutable one-element set and delegates to
        // the set constructor.
        this(Collections.singleton(singleBuddyId));
    }

    public GetPresenceRequest(Set<String> buddyIds) {
        super("presence/get");
        this.buddyIds = buddyIds;
    }
}
