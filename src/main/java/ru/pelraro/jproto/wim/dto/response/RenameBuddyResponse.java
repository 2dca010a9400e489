package ru.pelraro.jproto.wim.dto.response;

/**
 * Adds no fields; only the WimResponse status accessors carry meaning.
 */
public class RenameBuddyResponse extends WimResponse
{
}
