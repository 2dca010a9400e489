/*
 * Plain row object for CHAT_INFO. ChatInfoDao.readEntity builds it through the full constructor,
 * and bindValues writes its fields.
 */
package ru.pelraro.dao;

/**
 * Conference details of a chat contact (table CHAT_INFO); roles are stored by name.
 */
public class ChatInfo {
    /**
     * Package-private so that ChatInfoDao can set it. It stays null until insert, then holds the
     * generated _id.
     */
    Long rowId;
    public String profileId;
    public String contactId;
    public String stamp;
    public boolean isPublic;
    public boolean creator;
    public String defaultRole;
    public String selfRole;
    /**
     * Its column is INTEGER NOT NULL, and the primitive is always bound, with 0 on a new object.
     */
    public int flags;

    /** Set by ChatInfoDao when the row is loaded or inserted; null while detached. */
    public transient ChatInfoDao dao;

    /**
     * For new rows: rowId stays null so the insert assigns one.
     */
    public ChatInfo() {
    }

    public ChatInfo(Long rowId, String profileId, String contactId, String stamp, boolean isPublic, boolean creator,
                    String defaultRole, String selfRole, int flags) {
        this.rowId = rowId;
        this.profileId = profileId;
        this.contactId = contactId;
        this.stamp = stamp;
        this.isPublic = isPublic;
        this.creator = creator;
        this.defaultRole = defaultRole;
        this.selfRole = selfRole;
        this.flags = flags;
    }
}
