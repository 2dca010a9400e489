/*
 * WimResponse subclass adding no fields, used only through inherited members.
 */
package ru.pelraro.jproto.wim.dto.response;

public class EndSessionResponse extends WimResponse
{
}
