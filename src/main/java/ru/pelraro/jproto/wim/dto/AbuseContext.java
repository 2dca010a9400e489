/*
 * Values are sent by name, so renaming a constant changes the request.
 */
package ru.pelraro.jproto.wim.dto;

/** Where the reported abuse was seen. */
public enum AbuseContext {
    chat,
    dialog,
    snap,
    profile
}
