package ru.pelraro.instantmessanger.dao;

import android.content.Context;

import ru.pelraro.dao.DaoMaster;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.instantmessanger.App;

/**
 * The app's one DaoSession, opened on first use on the app's database file.
 */
public final class DaoSessionProvider {
    private DaoSessionProvider() {
    }

    public static DaoSession open(Context context, String name) {
        return new DaoMaster(new DaoMaster.OpenHelper(context, name).getWritableDatabase()).newSession();
    }

    public static final class Holder {
        private static volatile DaoSession session;

        private Holder() {
        }

        public static DaoSession getSession() {
            if (session == null) {
                synchronized (Holder.class) {
                    if (session == null) {
                        session = open(App.getInstance(), DaoMaster.DB_NAME);
                    }
                }
            }
            return session;
        }
    }
}
