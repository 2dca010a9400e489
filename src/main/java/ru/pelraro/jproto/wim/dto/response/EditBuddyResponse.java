/*
 * Memberless WimResponse subtype; status comes entirely from the parent class.
 */
package ru.pelraro.jproto.wim.dto.response;

public class EditBuddyResponse extends WimResponse
{
}
