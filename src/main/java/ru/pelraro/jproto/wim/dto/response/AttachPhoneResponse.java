/*
 * Empty WimResponse subtype that adds nothing to the inherited status handling.
 */
package ru.pelraro.jproto.wim.dto.response;

public class AttachPhoneResponse extends WimResponse
{
}
