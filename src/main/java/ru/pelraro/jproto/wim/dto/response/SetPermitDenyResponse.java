package ru.pelraro.jproto.wim.dto.response;

/** Status only. */
public class SetPermitDenyResponse extends WimResponse {
}
