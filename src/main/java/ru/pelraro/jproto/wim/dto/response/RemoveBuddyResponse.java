package ru.pelraro.jproto.wim.dto.response;

/**
 * Adds no fields; only the WimResponse status accessors apply.
 */
public class RemoveBuddyResponse extends WimResponse
{
}
