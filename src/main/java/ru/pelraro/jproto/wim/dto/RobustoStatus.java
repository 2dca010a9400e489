/*
 * Read from a Robusto reply's "status" member: numeric code and reason text.
 */
package ru.pelraro.jproto.wim.dto;

/** The "status" object of a Robusto reply. */
public class RobustoStatus {
    public int code;
    public String reason;
}
