/*
 * Describes one chat partner the way the lists and chat screen read it. ContactItem builds row ids
 * from getProfileId and getContactId, ItemAdapterBase filters on getName, and ItemFactory picks
 * the row kind from isNonIcqProtocol. Of the calls declared here, only setDeleted changes state;
 * the rest are getters and flags.
 */
package ru.pelraro.instantmessanger.contacts;

import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A chat partner of a profile: a person, a conference or a temporary contact.
 */
public interface IMContact {
    ICQProfile getProfile();

    String getProfileId();

    String getContactId();

    String getName();

    String getAlias();

    boolean hasAlias();

    String getDraft();

    String getExtraInfo();

    int getBadgeType();

    boolean hasBadge();

    ContactDescriptor getDescriptor();

    /** History id of the last message the user has seen. */
    long getLastSeenId();

    long getLastSeenTime();

    /** History id up to which the history was deleted. */
    long getDeletedUpToId();

    boolean isDeletedHistoryId(long historyId);

    void setDeleted(boolean deleted);

    boolean isConference();

    boolean isChat();

    boolean isGroup();

    boolean isDirectChat();

    boolean isLiveChat();

    boolean isPlainContact();

    boolean isSms();

    boolean isNonIcqProtocol();

    boolean isTemporary();

    boolean isInContactList();

    boolean isIgnored();

    boolean isMuted();

    boolean isOfficial();

    boolean isOnline();

    boolean isReadOnly();

    boolean voipGetVideoSupported();
}
