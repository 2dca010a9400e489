/*
 * Plain holder for one SNAP_DATA row plus a lazily loaded link to its SnapHistoryData.
 * setSnapHistory stores the object and its id together. getSnapHistory returns the cached object
 * while snapHistoryId still equals the cached id; otherwise it loads the object through the
 * daoSession that SnapDataDao.attachEntity sets.
 */
package ru.pelraro.dao;

import de.greenrobot.dao.DaoException;

public class SnapData {

	public Long rowId;
	long snapHistoryId;
	public long snapId;
	Long nextSnapId;
	Long prevSnapId;
	public String url;
	public String linkCode;
	public long timestamp;
	public long ttl;
	public String contentType;
	public int duration;
	public int views;
	Double geoLat;
	Double geoLon;
	public boolean isDeleted;
	public String originalAuthorUin;
	public String originalAuthorName;
	public long originalSnapId;

    /** Used to resolve relations */
    transient DaoSession daoSession;

    /**
     * Both are set by SnapDataDao.attachEntity. They are transient, so serialized copies come back detached.
     */
    transient SnapDataDao snapDataDao;

	public SnapData() {
	}
	
	public SnapData(Long rowId, long snapHistoryId, long snapId, Long nextSnapId,
			Long prevSnapId, String url, String linkCode, long timestamp,
			long ttl, String contentType, int duration, int views, Double geoLat,
			Double geoLon, boolean isDeleted,
            String originalAuthorUin, String originalAuthorName, long originalSnapId) {
		this.rowId = rowId;
		this.snapHistoryId = snapHistoryId;
		this.snapId = snapId;
		this.nextSnapId = nextSnapId;
		this.prevSnapId = prevSnapId;
		this.url = url;
        this.linkCode = linkCode;
		this.timestamp = timestamp;
		this.ttl = ttl;
		this.contentType = contentType;
		this.duration = duration;
		this.views = views;
		this.geoLat = geoLat;
		this.geoLon = geoLon;
		this.isDeleted = isDeleted;
        this.originalAuthorUin = originalAuthorUin;
        this.originalAuthorName = originalAuthorName;
        this.originalSnapId = originalSnapId;
    }


    public final void setSnapHistory(SnapHistoryData snapHistory) {
        if (snapHistory == null) {
            // snapHistoryId is a primitive long backed by a NOT NULL column, so a null history
            // cannot be represented and is rejected.
            throw new DaoException("To-one property 'snapHistoryId' has not-null constraint; cannot set to-one to null");
        }        
        synchronized (this) {
            this.snapHistory = snapHistory;
            snapHistoryId = snapHistory.rowId;
            // Recording the id alongside the object lets getSnapHistory skip the database while
            // snapHistoryId is unchanged.
            cachedSnapHistoryId = snapHistoryId;
        }
    }
    
    private SnapHistoryData snapHistory;
    private Long cachedSnapHistoryId;

    /** To-one relationship, resolved on first access. */
    public final SnapHistoryData getSnapHistory() {
        long __key = this.snapHistoryId;
        // Reloads when nothing is cached or snapHistoryId has changed. After setSnapHistory with
        // rowId 5, both ids are 5 and no query runs; setting snapHistoryId to 7 makes the cached 5
        // differ from 7 and triggers a load.
        if (cachedSnapHistoryId == null || !cachedSnapHistoryId.equals(__key)) {
            // Objects that never passed through SnapDataDao.attachEntity have no daoSession and
            // cannot load the relation.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SnapHistoryData snapHistoryNew = daoSession.snapHistoryDataDao.load(__key);
            synchronized (this) {
                snapHistory = snapHistoryNew;
            	cachedSnapHistoryId = __key;
            }
        }
        return snapHistory;
    }

}
