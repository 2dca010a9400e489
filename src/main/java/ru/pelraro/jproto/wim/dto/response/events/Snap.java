package ru.pelraro.jproto.wim.dto.response.events;

/** One snap of a user's story. */
public class Snap {
}
