/*
 * Empty RobustoResponse subtype, so its success is decided by the status code.
 */
package ru.pelraro.jproto.wim.dto.response;

public class ExcludePymkResponse extends RobustoResponse
{
}
