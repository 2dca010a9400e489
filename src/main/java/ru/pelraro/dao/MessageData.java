/*
 * Holds one message row as public fields that MessageDataDao copies to and from MESSAGE_DATA.
 * Boxed fields may be null. In a new instance the primitive fields start at 0, and an insert
 * stores that 0.
 */
package ru.pelraro.dao;

/**
 * One chat message row (table MESSAGE_DATA). A null content marks a deleted message; prevHistoryId links to the previous live message.
 */
public class MessageData {
    public Long id;
    public String profileId;
    public String contactId;
    public long historyId;
    public Long prevHistoryId;
    public String msgId;
    public Long reqId;
    public String sender;
    public int type;
    public int serviceType;
    public int flags;
    public long timestamp;
    public String content;
    public Long groupId;
    public int readsCount;
    public int deleteOnServerFlags;

    public MessageData() {
    }

    /**
     * The argument order matches columns 0 to 15 as MessageDataDao.readEntity reads them. A new
     * field must be added here and there at the same position.
     */
    public MessageData(Long id, String profileId, String contactId, long historyId, Long prevHistoryId, String msgId, Long reqId, String sender, int type, int serviceType, int flags, long timestamp, String content, Long groupId, int readsCount, int deleteOnServerFlags) {
        this.id = id;
        this.profileId = profileId;
        this.contactId = contactId;
        this.historyId = historyId;
        this.prevHistoryId = prevHistoryId;
        this.msgId = msgId;
        this.reqId = reqId;
        this.sender = sender;
        this.type = type;
        this.serviceType = serviceType;
        this.flags = flags;
        this.timestamp = timestamp;
        this.content = content;
        this.groupId = groupId;
        this.readsCount = readsCount;
        this.deleteOnServerFlags = deleteOnServerFlags;
    }
}
