/*
 * Describes a presence/setState call. The state is sent as view and the away message as away.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.RemoveGroupResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class SetStateRequest extends ApiBasedRequest<RemoveGroupResponse> {
    @SerializedAlias("away")
    private String awayMessage;
    @SerializedAlias("view")
    private String state;

    public SetStateRequest(String state, String awayMessage) {
        super("presence/setState");
        this.state = state;
        this.awayMessage = awayMessage;
    }
}
