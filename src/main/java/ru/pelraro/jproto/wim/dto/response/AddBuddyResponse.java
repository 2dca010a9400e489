/*
 * Marker subtype of WimResponse that declares no fields or methods of its own.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AddBuddyResponse extends WimResponse
{
}
