/*
 * Wraps a profile and its IcqContactData row. Most getters read row fields, and the boolean
 * queries test bits of the row's flags through hasFlag. Setters change only the in-memory row;
 * nothing here writes to the database. Protocol, extra info, badge and last-seen time live only on
 * this object, outside the row, and whether a contact is a conference comes from its id alone.
 */
package ru.pelraro.instantmessanger.contacts;

import android.database.DataSetObservable;
import android.text.TextUtils;

import ru.pelraro.dao.IcqContactData;
import ru.pelraro.instantmessanger.icq.ICQProfile;

/**
 * A contact of an ICQ profile, backed by its IcqContactData row. Ids ending in "@chat.agent" are
 * conferences (see ContactUtils.saveContact).
 */
public class ICQContact implements IMContact {
    /**
     * Bit values for the row's flags; several can be set at once, for example 20 means muted and
     * in the contact list.
     */
    public static final int FLAG_IGNORED = 1;
    public static final int FLAG_TEMPORARY = 2;
    public static final int FLAG_MUTED = 4;
    public static final int FLAG_OFFICIAL = 8;
    public static final int FLAG_IN_CONTACT_LIST = 16;
    public static final int FLAG_DELETED = 32;
    public static final int FLAG_SMS = 64;
    public static final int FLAG_READ_ONLY = 128;
    public static final int FLAG_VIDEO = 256;
    public static final int FLAG_ONLINE = 512;

    /**
     * Observers are called synchronously on whichever thread notifies;
     * ContactUtils.deleteContactAsync notifies on the database thread.
     */
    public final DataSetObservable contactObservable = new DataSetObservable();
    /** History id shown as the new-messages marker; 0 when none. */
    public Long savedLastSeen = 0L;
    public ProtocolType protocol = ProtocolType.ICQ;
    public String extraInfo;
    /**
     * 0 means no badge, as hasBadge checks.
     */
    public int badgeType;
    /**
     * Kept in memory only, unlike the last-seen id, which is read from the row.
     */
    public long lastSeenTime;
    private final ICQProfile profile;
    private final IcqContactData data;

    public ICQContact(ICQProfile profile, String contactId) {
        // Builds a fresh row for the profile and id, with FLAG_TEMPORARY among its starting
        // values.
        this(profile, new IcqContactData(null, profile.getProfileId(), contactId, null, null, 0,
                FLAG_TEMPORARY, 0, 0, 0, 0, null));
    }

    public ICQContact(ICQProfile profile, IcqContactData data) {
        this.profile = profile;
        this.data = data;
    }

    public IcqContactData getData() {
        return data;
    }

    @Override
    public ICQProfile getProfile() {
        return profile;
    }

    @Override
    public String getProfileId() {
        return data.profileId;
    }

    @Override
    public String getContactId() {
        return data.contactId;
    }

    public String getUin() {
        return data.contactId;
    }

    public String getRawName() {
        return data.name;
    }

    public void setName(String name) {
        data.name = name;
    }

    @Override
    public String getName() {
        // Alias first, then the stored name, then the contact id: with no alias and an empty name,
        // the id is shown.
        if (hasAlias()) {
            return data.alias;
        }
        return TextUtils.isEmpty(data.name) ? data.contactId : data.name;
    }

    @Override
    public String getAlias() {
        return data.alias;
    }

    @Override
    public boolean hasAlias() {
        return !TextUtils.isEmpty(data.alias);
    }

    @Override
    public String getDraft() {
        // No draft reads as empty text: the chat input puts it straight into its field.
        return data.draft == null ? "" : data.draft;
    }

    @Override
    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public int getBadgeType() {
        return badgeType;
    }

    @Override
    public boolean hasBadge() {
        return badgeType != 0;
    }

    @Override
    public ContactDescriptor getDescriptor() {
        return new ContactDescriptor(getProfileId(), getContactId());
    }

    public int getStatus() {
        return data.status;
    }

    @Override
    public long getLastSeenId() {
        return data.lastSeenId;
    }

    @Override
    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public long getDeliveredId() {
        return data.deliveredId;
    }

    public long getReadId() {
        return data.readId;
    }

    @Override
    public long getDeletedUpToId() {
        return data.deletedUpToId;
    }

    @Override
    public boolean isDeletedHistoryId(long historyId) {
        // 0 never counts as deleted. Example: with deletedUpToId 50, id 50 is deleted and id 51 is
        // not.
        return historyId != 0 && historyId <= data.deletedUpToId;
    }

    public boolean hasFlag(int flag) {
        return (data.flags & flag) != 0;
    }

    public void setFlag(int flag, boolean set) {
        // Example: flags 5 (ignored, muted) with setFlag(FLAG_MUTED, false) becomes 1; setting a
        // bit that is already set changes nothing.
        data.flags = set ? data.flags | flag : data.flags & ~flag;
    }

    @Override
    public void setDeleted(boolean deleted) {
        setFlag(FLAG_DELETED, deleted);
        // Deleting also clears the contact-list bit, but undeleting does not set it again.
        if (deleted) {
            setFlag(FLAG_IN_CONTACT_LIST, false);
        }
    }

    @Override
    public boolean isConference() {
        // A null id is never a conference.
        return data.contactId != null && data.contactId.endsWith("@chat.agent");
    }

    @Override
    public boolean isChat() {
        return isConference();
    }

    @Override
    public boolean isGroup() {
        // This class never reports a group.
        return false;
    }

    public boolean isGroupChat() {
        return isConference();
    }

    @Override
    public boolean isDirectChat() {
        return !isConference();
    }

    @Override
    public boolean isLiveChat() {
        // ChatParticipant overrides this to follow its CHAT_LIVE bit.
        return false;
    }

    @Override
    public boolean isPlainContact() {
        // Example: a temporary one-to-one contact is not plain, and neither is any conference.
        return !isConference() && !isTemporary();
    }

    @Override
    public boolean isSms() {
        return hasFlag(FLAG_SMS);
    }

    @Override
    public boolean isNonIcqProtocol() {
        // protocol starts as ICQ, so this is false unless the field has been changed.
        return protocol != ProtocolType.ICQ;
    }

    @Override
    public boolean isTemporary() {
        return hasFlag(FLAG_TEMPORARY);
    }

    @Override
    public boolean isInContactList() {
        return hasFlag(FLAG_IN_CONTACT_LIST);
    }

    @Override
    public boolean isIgnored() {
        return hasFlag(FLAG_IGNORED);
    }

    @Override
    public boolean isMuted() {
        return hasFlag(FLAG_MUTED);
    }

    @Override
    public boolean isOfficial() {
        return hasFlag(FLAG_OFFICIAL);
    }

    @Override
    public boolean isOnline() {
        return hasFlag(FLAG_ONLINE);
    }

    @Override
    public boolean isReadOnly() {
        // ChatParticipant also counts a readonly self role.
        return hasFlag(FLAG_READ_ONLY);
    }

    @Override
    public boolean voipGetVideoSupported() {
        return hasFlag(FLAG_VIDEO);
    }

    @Override
    public String toString() {
        // Shows only the profile id and contact id, for example ICQContact{p/c}.
        return "ICQContact{" + getProfileId() + "/" + getContactId() + "}";
    }
}
