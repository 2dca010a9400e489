// Stand-in for greenDAO's AbstractDao under the shrunk name the app's DAOs extend (de.greenrobot.dao.a_2):
// maps the shrunk hooks and calls onto greenDAO 2.1.0's AbstractDao, which does the work.
package de.greenrobot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public abstract class a_2<T, K> extends AbstractDao<T, K> {
    public a_2(de.greenrobot.dao.b.a_2 config, AbstractDaoSession session) {
        super(config.config, session);
    }

    /** bindValues */
    protected abstract void a(SQLiteStatement stmt, T entity);

    /** updateKeyAfterInsert */
    protected abstract K b(T entity, long rowId);

    /** getKey */
    protected abstract K cx(T entity);

    /** readEntity from column 0 */
    protected abstract T e(Cursor cursor);

    /** readKey from column 0 */
    protected abstract K f(Cursor cursor);

    /** attachEntity */
    protected void cv(T entity) {
    }

    public T bg(K key) {
        return load(key);
    }

    public long cr(T entity) {
        return insert(entity);
    }

    public void cs(T entity) {
        delete(entity);
    }

    public void j(Iterable<T> entities) {
        deleteInTx(entities);
    }

    public void k(Iterable<T> entities) {
        deleteInTx(entities);
    }

    public void l(Iterable<T> entities) {
        updateInTx(entities);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        a(stmt, entity);
    }

    @Override
    protected final K updateKeyAfterInsert(T entity, long rowId) {
        return b(entity, rowId);
    }

    @Override
    protected final K getKey(T entity) {
        return cx(entity);
    }

    @Override
    protected final void attachEntity(T entity) {
        cv(entity);
    }

    @Override
    protected final T readEntity(Cursor cursor, int offset) {
        checkOffset(offset);
        return e(cursor);
    }

    @Override
    protected final K readKey(Cursor cursor, int offset) {
        checkOffset(offset);
        return f(cursor);
    }

    /** The shrunk readers take no offset: only plain (not joined) rows can be read. */
    private static void checkOffset(int offset) {
        if (offset != 0) {
            throw new UnsupportedOperationException("joined reads are not supported");
        }
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
