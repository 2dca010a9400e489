// Stand-in for the per-table descriptor of the app's greenDAO build, which greenDAO 2.1.0 does not have
// and each app DAO publishes as tableInfo: table name, columns and DAO class.
package de.greenrobot.dao;

public abstract class TableInfo {
    public abstract String getTablename();

    public abstract Property[] getProperties();

    public abstract Class<? extends AbstractDao> getDaoClass();
}
