/*
 * Describes an aim/setSessionParam call. It sets the extra push data, the notification mode and
 * the registration id, plus a session timeout.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.SetSessionParamResponse;

public class SetSessionParamRequest extends ApiBasedRequest<SetSessionParamResponse> {
    private final String androidExtraPns;
    private final String androidRegId;
    private final List<String> events;
    private final NotificationMode notifyMode;
    private final Integer sessionTimeout;

    /**
     * The constant names are the mode values this request can carry.
     */
    public enum NotificationMode {
        androidGCMPushNotification,
        disabled
    }

    public SetSessionParamRequest(String androidExtraPns, NotificationMode notificationMode, String androidRegId) {
        // The public constructor always fixes the session timeout at 31536000.
        this(androidExtraPns, notificationMode, androidRegId, 31536000);
    }

    private SetSessionParamRequest(String androidExtraPns, NotificationMode notificationMode, String androidRegId, Integer sessionTimeout) {
        super("aim/setSessionParam");
        this.androidExtraPns = androidExtraPns;
        this.notifyMode = notificationMode;
        this.androidRegId = androidRegId;
        this.sessionTimeout = sessionTimeout;
        // events is null in every instance.
        this.events = null;
    }
}
