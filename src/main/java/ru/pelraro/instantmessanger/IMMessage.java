/*
 * Wraps one chat message's MessageData row together with its ICQContact and sender Person, and
 * turns the stored fields into what the UI and storage need. On load, parseFlags unpacks the int
 * flags (incoming bit 1, SMS bit 256, grouping bits 32 and 64, and delivery status), and
 * loadFromHistory resolves the MessageGroup. store and updateFlagsForHistory pack the same state
 * back. Delivery status is mostly derived on each read by comparing the history id with the
 * contact's read and delivered ids.
 */
package ru.pelraro.instantmessanger;

import android.content.Context;
import android.text.TextUtils;

import com.cyrevia.mobile.controller.message.MessageSender;
import com.cyrevia.mobile.ui.media.MediaItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.pelraro.components.AppComponents;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageGroup;
import ru.pelraro.dao.Person;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.messages.MessageRepository;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;

public class IMMessage implements MediaItem {

    /**
     * Codes kept in data.serviceType; new messages start at SERVICE_TYPE_UNKNOWN (0).
     */
    public static final int SERVICE_AUTH_REQUEST = 10;
    public static final int SERVICE_TYPE_AVATAR_CHANGED = 12;
    public static final int SERVICE_TYPE_CHAT_ADD_MEMBER = 6;
    public static final int SERVICE_TYPE_CHAT_DELETE_MEMBER = 7;
    public static final int SERVICE_TYPE_CHAT_DESCRIPTION_CHANGED = 13;
    public static final int SERVICE_TYPE_CHAT_DETACH = 5;
    public static final int SERVICE_TYPE_CHAT_RENAME = 8;
    public static final int SERVICE_TYPE_CHAT_TURN_OUT = 4;
    public static final int SERVICE_TYPE_GENERIC_EVENT = 11;
    public static final int SERVICE_TYPE_JOINED_CHAT = 9;
    public static final int SERVICE_TYPE_UNKNOWN = 0;
    public static final int SERVICE_TYPE_YOU_WERE_ADDED = 1;

    /**
     * Static and created on the first toString call, so all messages share one formatter.
     */
    private static DateFormat debugTimestampFormat;
    protected final ICQContact contact;
    public final MessageData data;
    private final Person person;
    private final UiId uiId = new UiId();
    /**
     * Holds only UNKNOWN, REDELIVERED or FAILED, because setDeliveryStatus ignores every other
     * value.
     */
    private volatile DeliveryStatus deliveryStatus = DeliveryStatus.UNKNOWN;
    private MessageGroup group;
    private GroupingType groupingType = GroupingType.NONE;
    protected boolean isIncoming;
    private boolean isSMSMessage;
    private transient boolean removedFromDataBase;

    /**
     * Casts contact to ICQContact, so any other IMContact type throws ClassCastException. A Person
     * is looked up only for a non-empty sender, and loadFromHistory then sets the incoming, SMS
     * and grouping state and the group from data.
     */
    public IMMessage(MessageData data, IMContact contact) {
        this.contact = (ICQContact) contact;
        this.data = data;
        String senderId = data.sender;
        if (!TextUtils.isEmpty(senderId)) {
            this.person = AppComponents.messageRepository.getPerson(senderId);
        } else {
            this.person = null;
        }
        loadFromHistory(data, contact);
    }

    /**
     * Builds a fresh message from the contact's profile and contact ids with serviceType
     * SERVICE_TYPE_UNKNOWN; no flags are parsed, so SMS stays false and grouping stays NONE.
     */
    public IMMessage(IMContact contact, MessageType messageType, boolean isIncoming, String content, long timestamp) {
        this.contact = (ICQContact) contact;
        data = new MessageData();
        data.type = messageType.value();
        data.content = content;
        data.timestamp = timestamp;
        data.profileId = this.contact.getProfile().account.profileId;
        data.contactId = this.contact.getContactId();
        this.isIncoming = isIncoming;
        data.serviceType = 0;
        person = null;
    }

    /**
     * A reqId of 0 is kept as null by setReqId.
     */
    public IMMessage(IMContact contact, MessageType messageType, boolean isIncoming, String content, long timestamp, long reqId) {
        this(contact, messageType, isIncoming, content, timestamp);
        setReqId(reqId);
    }

    private DateFormat getDebugTimestampFormat() {
        if (debugTimestampFormat == null) {
            debugTimestampFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        }
        return debugTimestampFormat;
    }

    /**
     * Masks only TEXT content, so toString output does not carry message text; other types are
     * shown as stored.
     */
    private String getObscuredContent() {
        String content = getContent();
        return getContentType() == MessageType.TEXT ? AppUtils.maskText(content) : content;
    }

    public boolean canBeQuoted() {
        return true;
    }

    public ICQContact getContact() {
        return contact;
    }

    public String getContent() {
        // Returns "" for a missing data object or for null content, so a deleted message reads as
        // empty here.
        return data == null ? "" : data.content == null ? "" : data.content;
    }

    public MessageType getContentType() {
        return MessageType.fromValue(data.type);
    }

    public MessageData getData() {
        return data;
    }

    public DeliveryStatus getDeliveryStatus() {
        synchronized (this) {
            // REDELIVERED and FAILED override the derived value. Otherwise, with historyId 50:
            // readId 60 gives READ; readId 40 with deliveredId 55 gives DELIVERED; below both, an
            // incoming message gives UNKNOWN, an outgoing group-chat message gives DELIVERED and
            // an outgoing one-to-one message gives QUEUED.
            switch (this.deliveryStatus) {
                case REDELIVERED:
                case FAILED:
                    return this.deliveryStatus;
                default:
                    long id = getHistoryId();
                    // A message with no history id yet is reported as SENDING before the contact's
                    // ids are checked.
                    if (id == 0) {
                        return DeliveryStatus.SENDING;
                    } else if (contact.getReadId() >= id) {
                        return DeliveryStatus.READ;
                    } else if (contact.getDeliveredId() >= id) {
                        return DeliveryStatus.DELIVERED;
                    } else if (isIncoming()) {
                        return DeliveryStatus.UNKNOWN;
                    } else {
                        if (contact.isGroupChat()) {
                            return DeliveryStatus.DELIVERED;
                        }
                        return DeliveryStatus.QUEUED;
                    }
            }
        }
    }

    public CharSequence getDescriptionOrText(Context ctx) {
        // A message in a group shows the group's text instead of its own type description.
        if (group != null) {
            return group.text;
        } else {
            return getContentType().getDescription(ctx, this);
        }
    }

    public String getFullSenderName() {
        // The Person name is used only when the contact has no raw name of its own; otherwise the
        // profile resolves the name from getSenderId.
        if (TextUtils.isEmpty(contact.getRawName()) && person != null && !TextUtils.isEmpty(person.name)) {
            return person.name;
        }
        return contact.getProfile().getFullName(getSenderId());
    }

    public MessageGroup getGroup() {
        return group;
    }

    public GroupingType getGroupingType() {
        return groupingType;
    }

    public long getHistoryId() {
        return data.historyId;
    }

    public long getId() {
        // A null row id is reported as 0.
        Long id = data.id;
        return id == null ? 0L : id;
    }

    public long getLocalTimestamp() {
        contact.getProfile();
        return ICQProfile.toLocalTime(getTimestamp());
    }

    public String getMimeType() {
        return null;
    }

    public String getMsgId() {
        return data.msgId;
    }

    public String getOriginalUrl() {
        return null;
    }

    public Long getPrevHistoryId() {
        return data.prevHistoryId;
    }

    public String getQuotation() {
        return getContent();
    }

    public DeliveryStatus getRawDeliveryStatus() {
        return deliveryStatus;
    }

    public int getReadsCount() {
        return data.readsCount;
    }

    public long getReqId() {
        Long reqId = data.reqId;
        return reqId == null ? 0L : reqId;
    }

    public String getSender() {
        String sender = data.sender;
        return sender == null ? "" : sender;
    }

    public String getSenderId() {
        // In a group chat the message's own sender is used; otherwise the sender is the contact
        // itself.
        return isMultichat() ? getSender() : contact.getContactId();
    }

    public int getServiceType() {
        return data.serviceType;
    }

    public String getShortSenderName() {
        if (TextUtils.isEmpty(contact.getRawName()) && person != null && !TextUtils.isEmpty(person.name)) {
            return person.name;
        }
        return contact.getProfile().getShortName(getSenderId());
    }

    public long getTimestamp() {
        return data.timestamp;
    }

    public long getUiId() {
        return uiId.getId();
    }

    public boolean hasMetaInfo() {
        return false;
    }

    @Override
    public boolean hasPlayableContent() {
        return false;
    }

    public boolean hasThumbnail() {
        return false;
    }

    public boolean isDeleted() {
        // Deletion is marked by null content, which setDeleted sets and getContent shows as "".
        return data.content == null;
    }

    public boolean isIncoming() {
        return this.isIncoming;
    }

    public boolean isInfoLoaded() {
        return true;
    }

    public boolean isMedia() {
        return false;
    }

    public boolean isMultichat() {
        return contact.isGroupChat();
    }

    public boolean isRemovedFromDataBase() {
        return removedFromDataBase;
    }

    @Override
    public boolean isVideo() {
        return getContentType().properties.isVideo();
    }

    public void loadFromHistory(MessageData data, IMContact contact) {
        parseFlags(data.flags);
        Long group_id = data.groupId;
        if (group_id != null) {
            // Loads the group synchronously from MessageRepository; the result can still be null,
            // which the next check handles.
            group = MessageRepository.getMessageGroupSync(group_id);
        }
        // A grouping flag without a resolvable group is reported, and an empty MessageGroup is
        // used so that getGroup and getDescriptionOrText still have an object.
        if ((group_id == null || group == null) && groupingType != GroupingType.NONE) {
            Logger.warn("No group for message with grouping flag grId={}", group_id);
            DebugUtils.reportException(new RuntimeException("No group with id=" + group_id));
            group = new MessageGroup();
        }
    }

    public boolean needToUpload() {
        return false;
    }

    public void parseFlags(int flags) {
        boolean isSms = true;
        // Example: flags 289 (256 + 32 + 1) give an incoming SMS message with grouping FIRST. The
        // delivery part goes through setDeliveryStatus, which keeps only UNKNOWN, REDELIVERED or
        // FAILED.
        this.isIncoming = (flags & 1) != 0;
        if ((flags & 256) == 0) {
            isSms = false;
        }
        this.isSMSMessage = isSms;
        this.groupingType = GroupingType.fromFlags(flags);
        setDeliveryStatus(DeliveryStatus.fromFlags(flags));
    }

    public void remove() {
        AppComponents.messageStore.removeMessage(this);
        AppComponents.messageRepository.removeMessage(this);
    }

    public void setContent(String content) {
        data.content = content;
    }

    public void setContentType(MessageType messageType) {
        data.type = messageType.value();
    }

    public void setDeleted() {
        data.content = null;
    }

    public void setDeliveryStatus(DeliveryStatus status) {
        synchronized (this) {
            // UNKNOWN, REDELIVERED and FAILED are stored and then fall through to the empty
            // default; any other status is ignored, because getDeliveryStatus derives it from ids.
            switch (status) {
                case UNKNOWN:
                case REDELIVERED:
                case FAILED:
                    deliveryStatus = status;
                default:
            }
        }
    }

    public void setGroup(MessageGroup group) {
        this.group = group;
        // Also copies the group's id into data, so a later store keeps the link; a null group
        // leaves data.groupId unchanged.
        if (group != null) {
            Logger.verbose("GROUP: msg:{}; group:{}", this, group.id);
            data.groupId = group.id;
        }
    }

    public void setGroupingType(GroupingType groupingType) {
        this.groupingType = groupingType;
    }

    public void setHistoryId(long id) {
        data.historyId = id;
    }

    public void setNeedDeleteOnServer(boolean set, boolean forOthers) {
        // Bit 2 is used when forOthers is true and bit 1 otherwise; for example, flags 1 become 3
        // after set(true, true), and then 2 after set(false, false).
        int bit = forOthers ? 2 : 1;
        if (set) {
            data.deleteOnServerFlags |= bit;
            return;
        }
        data.deleteOnServerFlags &= ~bit;
    }

    public void setPrevHistoryId(long id) {
        // An id not greater than contact.getDeletedUpToId() is stored as 0L instead of itself.
        if (id <= contact.getDeletedUpToId()) {
            data.prevHistoryId = 0L;
        } else {
            data.prevHistoryId = id;
        }
    }

    public void setReadsCount(int readsCount) {
        data.readsCount = readsCount;
    }

    public void setRemovedFromDataBase(boolean remove) {
        this.removedFromDataBase = remove;
    }

    /**
     * 0 is stored as null and getReqId turns null back into 0, so the two cannot be told apart.
     */
    public void setReqId(long id) {
        data.reqId = id == 0L ? null : id;
    }

    public void setSender(String sender) {
        data.sender = sender;
    }

    public void setServiceType(int type) {
        data.serviceType = type;
    }

    public void setTimestamp(long timestamp) {
        data.timestamp = timestamp;
    }

    /**
     * Writes the packed flags and the group id into the given MessageData, which need not be
     * this.data. A group whose id is still null is reported, but its null id is still written. A
     * grouping type with no group is reported, and groupId is left as it was.
     */
    public void store(MessageData messageData) {
        messageData.flags = updateFlagsForHistory();
        if (group != null) {
            if (group.id == null) {
                DebugUtils.reportException(new RuntimeException("group not inserted!" + this));
            }
            messageData.groupId = group.id;
        } else if (groupingType != GroupingType.NONE) {
            DebugUtils.reportException(new RuntimeException("no group on saving! msg:" + this));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName()).
                append(" msg: ").
                append(isIncoming() ? "IN " : "OUT: ").
                append(getObscuredContent()).
                append(" time: ").
                append(getDebugTimestampFormat().format(Long.valueOf(getTimestamp()))).
                append(" reqId: ").
                append(getReqId());
        return sb.toString();
    }

    public void touchTimestamp() {
        // Replaces the timestamp with the app's server time.
        setTimestamp(App.getInstance().getServerTime());
    }

    public int updateFlagsForHistory() {
        // Inverse of parseFlags: an outgoing non-SMS LAST message gives 96 plus the flags of its
        // derived delivery status, so a READ or DELIVERED status computed from ids is what gets
        // stored.
        int flags = isIncoming ? 1 : 0;
        if (isSMSMessage) {
            flags |= 256;
        }
        return (getDeliveryStatus().getFlags() | flags) | groupingType.getFlags();
    }

    public void updateInStorage() {
        // Updates the repository copy first, then the history of the contact's chat session.
        MessageSender messageSender = AppComponents.messageSender;
        messageSender.messageRepository.updateMessage(this, null);
        ((MessageSender.History) messageSender.getChatSession(getContact()).getHistory()).updateMessage(this);
    }

    /**
     * Uses bits 32 and 64 of the flags: FIRST is 32, MIDDLE is 64 and LAST sets both (96).
     */
    public enum GroupingType {
        NONE {
            @Override
            public int getFlags() {
                return 0;
            }
        },
        FIRST {
            @Override
            public int getFlags() {
                return 32;
            }
        },
        MIDDLE {
            @Override
            public int getFlags() {
                return 64;
            }
        },
        LAST {
            @Override
            public int getFlags() {
                return 96;
            }
        };

        public static GroupingType fromFlags(int flags) {
            // Masks out every other bit, so flags 289 give 32 and thus FIRST, while 0 gives NONE.
            switch (flags & 96) {
                case 32:
                    return FIRST;
                case 64:
                    return MIDDLE;
                case 96:
                    return LAST;
                default:
                    return NONE;
            }
        }

        public abstract int getFlags();
    }
}
