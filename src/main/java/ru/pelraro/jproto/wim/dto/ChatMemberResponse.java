/*
 * Fields are read from JSON members of the same names; role stays a plain string.
 */
package ru.pelraro.jproto.wim.dto;

import java.io.Serializable;

/** A member of a group chat: id, name and role (member, moder, admin, readonly). */
public class ChatMemberResponse implements Serializable {
    public String sn;
    public String friendly;
    public String role;
}
