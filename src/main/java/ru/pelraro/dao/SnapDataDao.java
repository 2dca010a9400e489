/*
 * Maps SnapData objects to the 18-column SNAP_DATA table with greenDAO and adds one query,
 * listBySnapHistoryId, which returns the SnapData rows that belong to one history id. bindValues
 * writes an entity into an insert or update statement, readEntity builds one from a cursor row,
 * and updateKeyAfterInsert copies the generated id back. attachEntity hands the DAO session to
 * each SnapData so that SnapData.getSnapHistory can later load its history on demand. The query
 * template is built on first use and then reused for every call.
 */
package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.TableInfo;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SnapDataDao extends AbstractDao {
    public static final String TABLENAME = "SNAP_DATA";

    /** Properties of entity SnapData.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Positions 0 to 17 must match the createTable column order, the bind order and the cursor
         * reads in readEntity.
         */
        public final static Property rowId = new Property(0, Long.class, "id", true, "_id");
        public final static Property snapHistoryId = new Property(1, long.class, "snapHistoryId", false, "SNAP_HISTORY_ID");
        public final static Property snapId = new Property(2, long.class, "snapId", false, "SNAP_ID");
        public final static Property nextSnapId = new Property(3, Long.class, "nextSnapId", false, "NEXT_SNAP_ID");
        public final static Property prevSnapId = new Property(4, Long.class, "prevSnapId", false, "PREV_SNAP_ID");
        public final static Property url = new Property(5, String.class, "url", false, "URL");
        public final static Property linkCode = new Property(6, String.class, "linkCode", false, "LINK_CODE");
        public final static Property timestamp = new Property(7, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ttl = new Property(8, long.class, "ttl", false, "TTL");
        public final static Property contentType = new Property(9, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property duration = new Property(10, int.class, "duration", false, "DURATION");
        public final static Property views = new Property(11, int.class, "views", false, "VIEWS");
        public final static Property geoLat = new Property(12, Double.class, "geoLat", false, "GEO_LAT");
        public final static Property geoLon = new Property(13, Double.class, "geoLon", false, "GEO_LON");
        public final static Property isDeleted = new Property(14, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property originalAuthorUin = new Property(15, String.class, "originalAuthorUin", false, "ORIGINAL_AUTHOR_UIN");
        public final static Property originalAuthorName = new Property(16, String.class, "originalAuthorName", false, "ORIGINAL_AUTHOR_NAME");
        public final static Property originalSnapId = new Property(17, long.class, "originalSnapId", false, "ORIGINAL_SNAP_ID");
    }

    /**
     * Kept here as well as passed to super, so that attachEntity can attach it to each SnapData.
     */
    private DaoSession daoSession;

    /**
     * Template for listBySnapHistoryId; it is null until the first call, then built under
     * synchronized (this) and never replaced afterwards.
     */
    private Query<SnapData> snapHistoryQuery;

    public SnapDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so an existing table and its
        // rows survive the call.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SNAP_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "'SNAP_HISTORY_ID' INTEGER NOT NULL ," + // 1: snapHistoryId
                "'SNAP_ID' INTEGER NOT NULL ," + // 2: snapId
                "'NEXT_SNAP_ID' INTEGER," + // 3: nextSnapId
                "'PREV_SNAP_ID' INTEGER," + // 4: prevSnapId
                "'URL' TEXT," + // 5: url
                "'LINK_CODE' TEXT," + // 6: linkCode
                "'TIMESTAMP' INTEGER NOT NULL ," + // 7: timestamp
                "'TTL' INTEGER NOT NULL ," + // 8: ttl
                "'CONTENT_TYPE' TEXT," + // 9: contentType
                "'DURATION' INTEGER NOT NULL ," + // 10: duration
                "'VIEWS' INTEGER NOT NULL ," + // 11: views
                "'GEO_LAT' REAL," + // 12: geoLat
                "'GEO_LON' REAL," + // 13: geoLon
                "'IS_DELETED' INTEGER NOT NULL ," + // 14: isDeleted
                "'ORIGINAL_AUTHOR_UIN' TEXT," + // 15: originalAuthorUin
                "'ORIGINAL_AUTHOR_NAME' TEXT," + // 16: originalAuthorName
                "'ORIGINAL_SNAP_ID' INTEGER NOT NULL " + // 17: originalSnapId
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'SNAP_DATA'");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Object o) {
        SnapData entity = (SnapData) o;
        // The statement's bindings survive between entities, so clearing them is what lets every
        // skipped nullable field below reach the database as NULL. Without it, a null geoLat would
        // keep the previous snap's latitude.
        stmt.clearBindings();
 
        Long rowId = entity.rowId;
        // A null rowId leaves _id unbound, so SQLite assigns the next AUTOINCREMENT key.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.snapHistoryId);
        stmt.bindLong(3, entity.snapId);
 
        // Each nullable column is bound only when its field is non-null, matching the isNull
        // checks in readEntity.
        Long nextSnapId = entity.nextSnapId;
        if (nextSnapId != null) {
            stmt.bindLong(4, nextSnapId);
        }
 
        Long prevSnapId = entity.prevSnapId;
        if (prevSnapId != null) {
            stmt.bindLong(5, prevSnapId);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String linkCode = entity.linkCode;
        if (linkCode != null) {
            stmt.bindString(7, linkCode);
        }
        stmt.bindLong(8, entity.timestamp);
        stmt.bindLong(9, entity.ttl);
 
        String contentType = entity.contentType;
        if (contentType != null) {
            stmt.bindString(10, contentType);
        }
        // duration and views are int fields bound as longs; readEntity reads them back with
        // getInt.
        stmt.bindLong(11, entity.duration);
        stmt.bindLong(12, entity.views);
 
        Double geoLat = entity.geoLat;
        if (geoLat != null) {
            stmt.bindDouble(13, geoLat);
        }
 
        Double geoLon = entity.geoLon;
        if (geoLon != null) {
            stmt.bindDouble(14, geoLon);
        }
        // Stored as 1 or 0 because SQLite has no boolean type; readEntity maps any non-zero value
        // back to true.
        stmt.bindLong(15, entity.isDeleted ? 1: 0);

        String originalAuthorUin = entity.originalAuthorUin;
        if (originalAuthorUin != null) {
            stmt.bindString(16, originalAuthorUin);
        }

        String originalAuthorName = entity.originalAuthorName;
        if (originalAuthorName != null) {
            stmt.bindString(17, originalAuthorName);
        }

        // The bind index is the column position plus one, so ORIGINAL_SNAP_ID at position 17 is
        // bound at 18.
        stmt.bindLong(18, entity.originalSnapId);
    }

    @Override
    protected final Object updateKeyAfterInsert(Object o, long rowId) {
        ((SnapData) o).rowId = rowId;
        // Writes SQLite's generated id into rowId so that getKey returns it for the inserted
        // entity.
        return rowId;
    }

    /**
     * Query for the to-many relationship from SnapHistoryData to SnapData.
     */
    public final List<SnapData> listBySnapHistoryId(long snapHistoryId) {
        // Synchronizing here makes concurrent first callers build a single template rather than
        // race to assign snapHistoryQuery.
        synchronized (this) {
            if (snapHistoryQuery == null) {
                QueryBuilder queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0, which is replaced on every call
                // before the query runs.
                queryBuilder.where(Properties.snapHistoryId.eq(null));
                snapHistoryQuery = queryBuilder.build();
            }
        }
        // The id is set as parameter 0 on the object forCurrentThread returns, never on the shared template
        // itself.
        Query query = snapHistoryQuery.forCurrentThread();
        query.setParameter(0, snapHistoryId);
        // For example, snapHistoryId 42 returns every SNAP_DATA row whose SNAP_HISTORY_ID is 42,
        // or an empty list when none match.
        return query.list();
    }

    @Override
	protected final void attachEntity(Object entity) {
    	SnapData snapData = (SnapData) entity;
		// Calls super first so the base class's attach step runs, then wires the session that
		// SnapData.getSnapHistory needs; with a null session both fields end up null.
		super.attachEntity(snapData);
        snapData.daoSession = daoSession;
        snapData.snapDataDao = daoSession != null ? daoSession.snapDataDao : null;
	}
    
    @Override
    public final Object getKey(Object o) {
        SnapData entity = (SnapData) o;
        if(entity != null) {
            // A null entity yields null, and an unsaved entity yields its null rowId.
            return entity.rowId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Object readEntity(Cursor cursor, int offset) {    
    	// Arguments follow column order 0 to 17, which is also the SnapData constructor's
    	// parameter order. Nullable columns are tested with isNull because getLong and getDouble
    	// would turn a NULL into 0; a NULL NEXT_SNAP_ID becomes null here rather than 0, while NOT
    	// NULL columns are read directly.
    	return new SnapData(
             cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
             cursor.getLong(offset + 1),
             cursor.getLong(offset + 2),
             cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
             cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
             cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
             cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
             cursor.getLong(offset + 7),
             cursor.getLong(offset + 8),
             cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
             cursor.getInt(offset + 10),
             cursor.getInt(offset + 11),
             cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12),
             cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13),
             cursor.getShort(offset + 14) != 0,
             cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
             cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
             cursor.getLong(offset + 17)
    	 );
    }

    /** @inheritdoc */
    @Override
    public final Object readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Refreshing an entity from a cursor is not supported. */
    @Override
    protected final void readEntity(Cursor cursor, Object entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    public static final TableInfo tableInfo = new TableInfo() {
        // Same order as the Properties ordinals, so columns[i] describes table column i.
        private final Property columns[] = {
                Properties.rowId, Properties.snapHistoryId, Properties.snapId, Properties.nextSnapId,
                Properties.prevSnapId, Properties.url, Properties.linkCode, Properties.timestamp,
                Properties.ttl, Properties.contentType, Properties.duration, Properties.views,
                Properties.geoLat, Properties.geoLon, Properties.isDeleted, Properties.originalAuthorUin,
                Properties.originalAuthorName, Properties.originalSnapId
        };

        @Override
        public String getTablename() {
            return TABLENAME;
        }

        @Override
        public Property[] getProperties() {
            // Returns a clone, so callers cannot alter the shared column array.
            return columns.clone();
        }

        @Override
        public Class<SnapDataDao> getDaoClass() {
            return SnapDataDao.class;
        }
    };

}
