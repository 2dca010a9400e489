// Stand-in for the shrunk per-table descriptor (de.greenrobot.dao.d) each app DAO publishes as tableInfo:
// table name, columns and DAO class.
package de.greenrobot.dao;

public abstract class d {
    public abstract String Xa();

    public abstract f[] Xb();

    public abstract Class<? extends a_2> Xc();
}
