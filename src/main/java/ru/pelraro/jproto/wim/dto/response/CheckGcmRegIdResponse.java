/*
 * WimResponse holding a private target string and an exists flag.
 */
package ru.pelraro.jproto.wim.dto.response;

public class CheckGcmRegIdResponse extends WimResponse
{
    private String target;
    private boolean exists;
}
