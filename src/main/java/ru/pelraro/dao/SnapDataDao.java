package ru.pelraro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c.k;
import de.greenrobot.dao.c.l;
import de.greenrobot.dao.d;
import de.greenrobot.dao.f;

import java.util.List;

/**
 * Maps SnapData to SNAP_DATA and links each row to a SnapHistoryData through SNAP_HISTORY_ID.
 */
public class SnapDataDao extends a_2 {
    public static final String TABLENAME = "SNAP_DATA";

    /** Properties of entity SnapData.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Positions 0 to 17 must match the createTable column order, the bind order and the cursor
         * reads in e.
         */
        public final static f rowId = new f(0, Long.class, "id", true, "_id");
        public final static f snapHistoryId = new f(1, long.class, "snapHistoryId", false, "SNAP_HISTORY_ID");
        public final static f snapId = new f(2, long.class, "snapId", false, "SNAP_ID");
        public final static f nextSnapId = new f(3, Long.class, "nextSnapId", false, "NEXT_SNAP_ID");
        public final static f prevSnapId = new f(4, Long.class, "prevSnapId", false, "PREV_SNAP_ID");
        public final static f url = new f(5, String.class, "url", false, "URL");
        public final static f linkCode = new f(6, String.class, "linkCode", false, "LINK_CODE");
        public final static f timestamp = new f(7, long.class, "timestamp", false, "TIMESTAMP");
        public final static f ttl = new f(8, long.class, "ttl", false, "TTL");
        public final static f contentType = new f(9, String.class, "contentType", false, "CONTENT_TYPE");
        public final static f duration = new f(10, int.class, "duration", false, "DURATION");
        public final static f views = new f(11, int.class, "views", false, "VIEWS");
        public final static f geoLat = new f(12, Double.class, "geoLat", false, "GEO_LAT");
        public final static f geoLon = new f(13, Double.class, "geoLon", false, "GEO_LON");
        public final static f isDeleted = new f(14, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static f originalAuthorUin = new f(15, String.class, "originalAuthorUin", false, "ORIGINAL_AUTHOR_UIN");
        public final static f originalAuthorName = new f(16, String.class, "originalAuthorName", false, "ORIGINAL_AUTHOR_NAME");
        public final static f originalSnapId = new f(17, long.class, "originalSnapId", false, "ORIGINAL_SNAP_ID");
    }

    /**
     * Kept here as well as passed to super, so that cv can attach it to each SnapData.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to listBySnapHistoryId and reused afterwards.
     */
    private k<SnapData> snapHistoryQuery;

    public SnapDataDao(de.greenrobot.dao.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating over an existing table fails.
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
    protected final void a(SQLiteStatement stmt, Object o) {
        SnapData entity = (SnapData) o;
        // Clearing first makes every skipped null field go in as NULL instead of a value left from
        // an earlier binding.
        stmt.clearBindings();
 
        Long rowId = entity.rowId;
        // A null rowId lets SQLite assign the next AUTOINCREMENT id.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // snapHistoryId is a primitive, so an entity whose relation was never set stores 0, not
        // NULL.
        stmt.bindLong(2, entity.snapHistoryId);
        stmt.bindLong(3, entity.snapId);
 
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
        // Stored as 1 or 0; e reads it back as true for any nonzero value.
        stmt.bindLong(15, entity.isDeleted ? 1: 0);

        String originalAuthorUin = entity.originalAuthorUin;
        if (originalAuthorUin != null) {
            stmt.bindString(16, originalAuthorUin);
        }

        String originalAuthorName = entity.originalAuthorName;
        if (originalAuthorName != null) {
            stmt.bindString(17, originalAuthorName);
        }

        // Bind indices run one above the column positions: ORIGINAL_SNAP_ID is column 17 and is
        // bound at 18.
        stmt.bindLong(18, entity.originalSnapId);
    }

    @Override
    protected final Object b(Object o, long rowId) {
        ((SnapData) o).rowId = rowId;
        return rowId;
    }

    /**
     * Query for the to-many relationship from SnapHistoryData to SnapData.
     */
    public final List<SnapData> listBySnapHistoryId(long snapHistoryId) {
        // The lock ensures only one thread builds the shared template.
        synchronized (this) {
            if (snapHistoryQuery == null) {
                l queryBuilder = l.a(this);
                // The condition is built with null; the real id is filled in on each call.
                queryBuilder.a(Properties.snapHistoryId.cy(null));
                snapHistoryQuery = queryBuilder.Xw();
            }
        }
        // The id is set as parameter 0 on the object Xr returns, never on the shared template
        // itself.
        k query = snapHistoryQuery.Xr();
        query.g(0, snapHistoryId);
        return query.Xs();
    }

    @Override
	protected final void cv(Object entity) {
    	SnapData snapData = (SnapData) entity;
		// super runs first. Then the session and its snapDataDao are attached so getSnapHistory
		// can resolve the relation. Without a session both stay null, and getSnapHistory throws on
		// a cache miss.
		super.cv(snapData);
        snapData.daoSession = daoSession;
        snapData.snapDataDao = daoSession != null ? daoSession.snapDataDao : null;
	}
    
    @Override
    public final Object cx(Object o) {
        SnapData entity = (SnapData) o;
        if(entity != null) {
            return entity.rowId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Object e(Cursor cursor) {    
    	// Nullable columns go through isNull so that NULL stays null, while NOT NULL numeric
    	// columns are read directly. Argument order must match the constructor, which follows
    	// column order.
    	return new SnapData(
             cursor.isNull(0) ? null : cursor.getLong(0),
             cursor.getLong(1),
             cursor.getLong(2),
             cursor.isNull(3) ? null : cursor.getLong(3),
             cursor.isNull(4) ? null : cursor.getLong(4),
             cursor.isNull(5) ? null : cursor.getString(5),
             cursor.isNull(6) ? null : cursor.getString(6),
             cursor.getLong(7),
             cursor.getLong(8),
             cursor.isNull(9) ? null : cursor.getString(9),
             cursor.getInt(10),
             cursor.getInt(11),
             cursor.isNull(12) ? null : cursor.getDouble(12),
             cursor.isNull(13) ? null : cursor.getDouble(13),
             cursor.getShort(14) != 0,
             cursor.isNull(15) ? null : cursor.getString(15),
             cursor.isNull(16) ? null : cursor.getString(16),
             cursor.getLong(17)
    	 );
    }

    /** @inheritdoc */
    @Override
    public final Object f(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
    
    public static final d tableInfo = new d() {
        private final f columns[] = {
                Properties.rowId, Properties.snapHistoryId, Properties.snapId, Properties.nextSnapId,
                Properties.prevSnapId, Properties.url, Properties.linkCode, Properties.timestamp,
                Properties.ttl, Properties.contentType, Properties.duration, Properties.views,
                Properties.geoLat, Properties.geoLon, Properties.isDeleted, Properties.originalAuthorUin,
                Properties.originalAuthorName, Properties.originalSnapId
        };

        @Override
        public String Xa() {
            return TABLENAME;
        }

        @Override
        public f[] Xb() {
            // The copy keeps the shared column array unchanged by callers.
            return columns.clone();
        }

        @Override
        public Class<SnapDataDao> Xc() {
            return SnapDataDao.class;
        }
    };

}
