/*
 * Row object for ICQ_CONTACT_DATA, built by IcqContactDataDao.readEntity through the full
 * constructor. delete removes its own row through the DAO that loaded or inserted it.
 */
package ru.pelraro.dao;

import de.greenrobot.dao.DaoException;

/**
 * A stored contact of a profile (table ICQ_CONTACT_DATA). Flags hold the contact's boolean marks,
 * see ICQContact.
 */
public class IcqContactData {
    /**
     * Null until insert, then holds the generated _id. It is package-private so that the DAO can
     * set it.
     */
    Long rowId;
    public String profileId;
    public String contactId;
    public String name;
    public String alias;
    public int status;
    public int flags;
    public long lastSeenId;
    public long deliveredId;
    public long readId;
    public long deletedUpToId;
    public String draft;

    /** Set by IcqContactDataDao when the row is loaded or inserted. */
    transient IcqContactDataDao myDao;

    /**
     * Leaves rowId and myDao null. Such an object can be inserted, but delete throws until then.
     */
    public IcqContactData() {
    }

    public IcqContactData(Long rowId, String profileId, String contactId, String name, String alias, int status,
                          int flags, long lastSeenId, long deliveredId, long readId, long deletedUpToId, String draft) {
        this.rowId = rowId;
        this.profileId = profileId;
        this.contactId = contactId;
        this.name = name;
        this.alias = alias;
        this.status = status;
        this.flags = flags;
        this.lastSeenId = lastSeenId;
        this.deliveredId = deliveredId;
        this.readId = readId;
        this.deletedUpToId = deletedUpToId;
        this.draft = draft;
    }

    public void delete() {
        // A new object that was never inserted or loaded has no DAO, so delete fails with
        // DaoException instead of doing nothing.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
}
