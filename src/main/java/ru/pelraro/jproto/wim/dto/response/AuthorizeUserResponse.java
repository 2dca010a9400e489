/*
 * Empty WimResponse subclass whose result is read only through the inherited members.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AuthorizeUserResponse extends WimResponse
{
}
