/*
 * Values are sent by name, so renaming a constant changes the request.
 */
package ru.pelraro.jproto.wim.dto;

/** Why a user or chat is reported. */
public enum AbuseReason {
    spam,
    porn,
    violation,
    other
}
