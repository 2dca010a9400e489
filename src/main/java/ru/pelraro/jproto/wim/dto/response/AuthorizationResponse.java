/*
 * WimResponse subtype with no members of its own, relying entirely on the parent.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AuthorizationResponse extends WimResponse
{
}
