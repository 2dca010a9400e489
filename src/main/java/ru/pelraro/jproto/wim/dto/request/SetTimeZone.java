package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.WimResponse;

/**
 * Describes a timezone/set call, which carries a single offset value.
 */
public class SetTimeZone extends ApiBasedRequest<WimResponse> {
    private final long TimeZoneOffset;

    public SetTimeZone(long offset) {
        super("timezone/set");
        this.TimeZoneOffset = offset;
    }
}
