/*
 * Shared base for im/sendIM requests. It holds the recipient under alias t and the request id
 * under r. Delivery notification is final and true, auto-response is set off and offline delivery
 * is set on.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public abstract class MessageRequest extends ApiBasedRequest<MessageResponse> {

    @SerializedAlias("t")
    private String buddyId;
    @SuppressWarnings("UnusedDeclaration")
    @SerializedAlias("r")
    private long requestId;
    private final boolean notifyDelivery = true;
    private boolean autoResponse;
    private boolean offlineIM;

    protected MessageRequest(String buddyId, long requestId) {
        super("im/sendIM");
        this.buddyId = buddyId;
        this.autoResponse = false;
        this.offlineIM = true;
        this.requestId = requestId;
    }
}
