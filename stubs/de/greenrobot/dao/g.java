// Stand-in for the shrunk greenDAO helper de.greenrobot.dao.g: loads an entity by key through the DAO.
package de.greenrobot.dao;

public final class g {
    private g() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T a(AbstractDao dao, Object key) {
        return (T) dao.load(key);
    }
}
