package ru.pelraro.jproto.wim.dto.response;

/** Status only. */
public class SetMoodResponse extends WimResponse {
}
