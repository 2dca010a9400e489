/*
 * Describes a presence/setStatus call that carries a mood, a title and a status message. The three
 * fields are sent as they stand, and any of them may be null.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.SetMoodResponse;

public class SetMoodRequest extends ApiBasedRequest<SetMoodResponse> {
    private String mood;
    private String statusMsg;
    private String title;

    public SetMoodRequest(String mood, String title, String statusMsg) {
        super("presence/setStatus");
        this.mood = mood;
        this.title = title;
        this.statusMsg = statusMsg;
    }
}
