/*
 * Extends ICQContact with a ChatInfo. The bits of its flags answer the chat-type queries, and its
 * stored role names give the default role and the user's own role. Members are kept in an
 * insertion-ordered map keyed by contact id, filled all at once by setMembers and guarded by the
 * map's own monitor. getMembers turns them into contacts of the owning profile.
 */
package ru.pelraro.instantmessanger.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.dao.ChatInfo;
import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.roles.ChatRole;

/**
 * A conference contact. Its chat details live in {@link #cid}; members are known once loaded.
 */
public class ChatParticipant extends ICQContact {
    /**
     * Bits of cid.flags, each tested by one query below; for example, flags 9 means a live voice
     * chat that is available.
     */
    public static final int CHAT_LIVE = 1;
    public static final int CHAT_AGE_RESTRICTED = 2;
    public static final int CHAT_JOIN_MODERATION = 4;
    public static final int CHAT_VOICE = 8;
    public static final int CHAT_UNAVAILABLE = 16;

    public ChatInfo cid;
    private final Map<String, ChatMember> members = new LinkedHashMap<String, ChatMember>();
    private boolean membersLoaded;

    public ChatParticipant(ICQProfile profile, IcqContactData data, ChatInfo cid) {
        super(profile, data);
        this.cid = cid;
    }

    public ChatParticipant(ICQProfile profile, String contactId) {
        super(profile, contactId);
        // A ChatInfo built from the id alone, so the queries above work before real chat details
        // are loaded.
        this.cid = new ChatInfo(null, profile.getProfileId(), contactId, null, false, false, null, null, 0);
    }

    public boolean isAvailable() {
        return (cid.flags & CHAT_UNAVAILABLE) == 0;
    }

    public boolean isLive() {
        return (cid.flags & CHAT_LIVE) != 0;
    }

    @Override
    public boolean isLiveChat() {
        return isLive();
    }

    public boolean isAgeRestricted() {
        return (cid.flags & CHAT_AGE_RESTRICTED) != 0;
    }

    public boolean isJoinModeration() {
        return (cid.flags & CHAT_JOIN_MODERATION) != 0;
    }

    public boolean isVoiceChat() {
        return (cid.flags & CHAT_VOICE) != 0;
    }

    public ChatRole getDefaultRole() {
        // A stored name that matches no ChatRole constant makes valueOf throw
        // IllegalArgumentException.
        return cid.defaultRole == null ? ChatRole.member : ChatRole.valueOf(cid.defaultRole);
    }

    public ChatRole getSelfRole() {
        return cid.selfRole == null ? ChatRole.member : ChatRole.valueOf(cid.selfRole);
    }

    @Override
    public boolean isReadOnly() {
        return getSelfRole() == ChatRole.readonly || super.isReadOnly();
    }

    public boolean isMembersLoaded() {
        return membersLoaded;
    }

    /** Replaces the member list; the contacts are resolved through the profile. */
    public void setMembers(List<ChatMember> list) {
        synchronized (members) {
            members.clear();
            for (ChatMember member : list) {
                // A repeated contact id replaces the earlier member but keeps that member's first
                // position in the map's order.
                members.put(member.contactId, member);
            }
            // This is set even for an empty list, so "loaded" means set at least once, not
            // non-empty.
            membersLoaded = true;
        }
    }

    public ChatMember findMember(String contactId) {
        synchronized (members) {
            return members.get(contactId);
        }
    }

    public List<ICQContact> getMembers() {
        // The result is a new list, so callers can use it after the lock is released.
        final List<ICQContact> result = new ArrayList<ICQContact>();
        synchronized (members) {
            for (String contactId : members.keySet()) {
                result.add(getProfile().getIcqContact(contactId, null, true));
            }
        }
        return result;
    }
}
