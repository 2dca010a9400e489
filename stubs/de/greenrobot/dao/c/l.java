// Stand-in for greenDAO's QueryBuilder under the shrunk name de.greenrobot.dao.c.l, handing on to greenDAO 2.1.0.
package de.greenrobot.dao.c;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class l<T> {
    private final QueryBuilder<T> builder;

    private l(QueryBuilder<T> builder) {
        this.builder = builder;
    }

    public static <T> l<T> a(AbstractDao<T, ?> dao) {
        return new l<T>(QueryBuilder.internalCreate(dao));
    }

    /** where */
    public l<T> a(WhereCondition condition, WhereCondition... more) {
        builder.where(condition, more);
        return this;
    }

    /** build */
    public k<T> Xw() {
        return new k<T>(builder.build());
    }
}
