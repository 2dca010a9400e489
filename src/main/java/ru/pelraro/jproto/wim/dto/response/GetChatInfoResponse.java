/*
 * Describes one chat: identity strings, text fields, mode flags, counts, version strings, owner
 * and the caller's own standing in it through the nested You object. The members list starts as an
 * immutable empty list, and the three You accessors fall back to null or false when you is absent,
 * so callers need no null check of their own. FindChatResponse and GetChatHomeResponse use this
 * class as the element type of their chat collections.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ChatMemberResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class GetChatInfoResponse extends RobustoResponse implements Serializable
{
    public String sn;
    public String stamp;
    public String name;
    public String about;

    /**
     * The alias is needed because public is a Java keyword and cannot be the field name.
     */
    @SerializedAlias("public")
    public boolean isPublic;

    public You you;

    public boolean controlled;
    public boolean live;
    public boolean voiceChat;
    public boolean ageRestriction;
    public boolean joinModeration;

    /**
     * Boxed, so an unset creation time stays null instead of reading as 0.
     */
    public Long createTime;

    public List<ChatMemberResponse> members = Collections.emptyList();

    public Geo geo;

    public String location;
    public int membersCount;

    public int pendingCount;
    public int blockedCount;
    public int friendsCount;

    public String largeIconId;

    public String expoType;

    public String rules;

    public String infoVersion;
    public String membersVersion;

    public String defaultRole;
    public long avatarLastModified;

    public Owner owner;

    /**
     * Null when there is no You object or when its role is null.
     */
    public final String getYouRole() {
        return you != null ? you.role : null;
    }

    public final boolean isYouBlocked() {
        return you != null && you.blocked;
    }

    public final boolean isYouPending() {
        return you != null && you.pending;
    }

    /**
     * The caller's own membership state in the chat; blocked and pending default to false.
     */
    public static class You implements Serializable {
        public String role;
        public boolean blocked;
        public boolean pending;
    }

    public static class Owner implements Serializable {
    }

    public static class Geo implements Serializable {
    }




}
