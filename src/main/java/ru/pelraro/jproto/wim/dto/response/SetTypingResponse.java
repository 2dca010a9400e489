package ru.pelraro.jproto.wim.dto.response;

/** Status only. */
public class SetTypingResponse extends WimResponse {
}
