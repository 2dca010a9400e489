// Stand-in for greenDAO's Property under the shrunk name f, handing on to greenDAO 2.1.0's Property.
package de.greenrobot.dao;

import de.greenrobot.dao.query.WhereCondition;

public class f extends Property {
    public f(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    /** eq */
    public WhereCondition cy(Object value) {
        return eq(value);
    }

    /** isNotNull */
    public WhereCondition Xe() {
        return isNotNull();
    }
}
