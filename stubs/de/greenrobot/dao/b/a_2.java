// Stand-in for greenDAO's DaoConfig under the shrunk name de.greenrobot.dao.b.a_2: holds greenDAO 2.1.0's
// (final) DaoConfig, which the app's DAO constructors hand to AbstractDao.
package de.greenrobot.dao.b;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;

public final class a_2 {
    public final DaoConfig config;

    public a_2(DaoConfig config) {
        this.config = config;
    }

    /** Reads the DAO's TABLENAME and Properties; the class is raw because the app's DAOs extend raw a_2. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static a_2 of(SQLiteDatabase db, Class daoClass) {
        return new a_2(new DaoConfig(db, daoClass));
    }
}
