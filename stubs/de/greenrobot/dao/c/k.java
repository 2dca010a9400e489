// Stand-in for greenDAO's Query under the shrunk name de.greenrobot.dao.c.k, handing on to greenDAO 2.1.0.
package de.greenrobot.dao.c;

import java.util.List;

import de.greenrobot.dao.query.Query;

public class k<T> {
    private final Query<T> query;

    k(Query<T> query) {
        this.query = query;
    }

    /** forCurrentThread */
    public k<T> Xr() {
        return new k<T>(query.forCurrentThread());
    }

    /** setParameter */
    public k<T> g(int index, Object value) {
        query.setParameter(index, value);
        return this;
    }

    /** list */
    public List<T> Xs() {
        return query.list();
    }
}
