/*
 * Sends a sticker through the "im/sendSticker" API path. Its fields serve as parameters, with
 * buddyId sent as "t" and requestId as "r".
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class StickerRequest extends ApiBasedRequest<MessageResponse> {

    @SerializedAlias("t")
    private String buddyId;
    @SerializedAlias("r")
    private long requestId;

    private String        stickerId;
    /**
     * notifyDelivery defaults to true, and the constructor always sets offlineIM to true.
     */
    private boolean    notifyDelivery = true;
    private boolean    offlineIM;

    public StickerRequest(String buddyId, String stickerCode, long requestId) {
        super("im/sendSticker");
        this.buddyId = buddyId;
        stickerId = stickerCode;
        offlineIM = true;
        this.requestId = requestId;
    }
}
