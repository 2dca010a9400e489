/*
 * Adds the text body, held in message, to the buddy id and request id that MessageRequest carries.
 */
package ru.pelraro.jproto.wim.dto.request;

public class TextMessageRequest extends MessageRequest {

    private String message;

    public TextMessageRequest(String buddyId, String messageBody, long requestId) {
        super(buddyId, requestId);
        message = messageBody;
    }
}
