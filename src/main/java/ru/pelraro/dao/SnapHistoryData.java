package ru.pelraro.dao;

/**
 * The snap history of one contact (table SNAP_HISTORY_DATA); SnapData rows point to it.
 */
public class SnapHistoryData {
    public Long rowId;
    public String profileId;
    public String contactId;
    public long latestSnapId;

    public SnapHistoryData() {
    }

    public SnapHistoryData(Long rowId, String profileId, String contactId, long latestSnapId) {
        this.rowId = rowId;
        this.profileId = profileId;
        this.contactId = contactId;
        this.latestSnapId = latestSnapId;
    }
}
