/*
 * The four outcome values that ChatMethodResponse.result can hold, UNKNOWN included.
 */
package ru.pelraro.jproto.wim.dto.response;

public enum ChatMethodResult
{
    RECEIVED,
    SENDED,
    FAILED,
    UNKNOWN
}
