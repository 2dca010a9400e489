/*
 * Holds only the row id of one SNAP_HISTORY_DATA row, which stays null until the row is inserted.
 */
package ru.pelraro.dao;

/**
 * A snap history (table SNAP_HISTORY_DATA); SnapData rows point to it.
 */
public class SnapHistoryData {
    public Long rowId;

    public SnapHistoryData() {
    }

    public SnapHistoryData(Long rowId) {
        this.rowId = rowId;
    }
}
