/*
 * Describes a presence/get call for the buddy list. The bl, friendly and presenceIcon fields are
 * each fixed at 1.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.GetBuddyListResponse;

public class GetBuddyListRequest extends ApiBasedRequest<GetBuddyListResponse> {

    private int bl = 1;
    private int friendly = 1;
    private int presenceIcon = 1;

    public GetBuddyListRequest() {
        super("presence/get");
    }
}
