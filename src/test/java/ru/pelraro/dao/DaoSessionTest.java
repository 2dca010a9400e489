/*
 * Exercises the generated DAO layer on an in-memory SQLite database. A SnapData row linked to a
 * SnapHistoryData row is read back through its history id, and RecentSticker is shown to reject a
 * second row with the same values. setUp builds a fresh database, creates all tables and opens a
 * new session before each test.
 */
package ru.pelraro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {
    private DaoSession session;

    @Before
    public void setUp() {
        // A null path makes SQLiteDatabase.create open an in-memory database, so each test starts
        // with empty tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession();
    }

    @Test
    public void snapRowsJoinTheirHistoryAndStickersAreUnique() {
        SnapHistoryData history = new SnapHistoryData();
        // Inserting the history first fills its rowId, which the snap needs for its link and the
        // query below uses.
        session.snapHistoryDataDao.insert(history);
        SnapData snap = new SnapData(null, 0, 7, null, 3L, "u", null, 100, 200, "image", 5, 6, 1.5, null, true, "uin", null, 9);
        snap.setSnapHistory(history);
        session.snapDataDao.insert(snap);
        // Clearing the session drops its cached entities, so the query must rebuild them from the
        // stored rows rather than return the objects inserted above.
        session.clear();

        List<SnapData> rows = session.snapDataDao.listBySnapHistoryId(history.rowId);
        assertEquals(1, rows.size());
        assertEquals(7, rows.get(0).snapId);
        assertTrue(rows.get(0).isDeleted);
        assertEquals(history.rowId, rows.get(0).getSnapHistory().rowId);

        session.recentStickerDao.insert(new RecentSticker(null, 1, 2));
        try {
            // Same values as the row just stored, so a constraint must fail; reaching the next
            // line means the duplicate was stored and the test fails.
            session.recentStickerDao.insert(new RecentSticker(null, 1, 2));
            throw new AssertionError("duplicate sticker stored");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
