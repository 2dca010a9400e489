package ru.pelraro.jproto.wim.dto.response;

/**
 * Adds no fields; the result is the inherited WimResponse status.
 */
public class RemoveGroupResponse extends WimResponse
{
}
