/*
 * Base of all WIM replies. The status fields are transient, so Gson does not read them from data;
 * ResponseParser fills them from the envelope. A reply with no statusCode member gets 0, which
 * counts as an error.
 */
package ru.pelraro.jproto.wim.dto.response;

/**
 * A WIM reply: the envelope's status (statusCode 200 is success) and, in subclasses, the fields
 * of its data object.
 */
public class WimResponse {

    public transient int statusCode;
    public transient String statusText;
    public transient String statusDetailCode;

    public boolean isSuccess() {
        return statusCode == 200;
    }

    public String getReason() {
        return statusText;
    }

    public boolean isError() {
        return !isSuccess();
    }

    public String getDetails() {
        return statusDetailCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "statusCode=" + statusCode + ", statusText='" + statusText + "', details=" + statusDetailCode;
    }
}
