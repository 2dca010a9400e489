/*
 * Builds greenDAO sessions over the app's database. Holder keeps one shared session for everyone,
 * such as DaoTask, LoadTask and SaveTask. It opens the session lazily and opens a new one when the
 * App instance changes.
 */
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

    /**
     * Every call makes a new helper, a writable database and a session, so callers should go
     * through Holder rather than call this for each task.
     */
    public static DaoSession open(Context context, String name) {
        return new DaoMaster(new DaoMaster.OpenHelper(context, name).getWritableDatabase()).newSession();
    }

    public static final class Holder {
        private static volatile DaoSession session;
        private static volatile App openedFor;

        private Holder() {
        }

        /** The session on the database of the running App; opened on first use. */
        public static DaoSession getSession() {
            // The check is repeated inside the lock so that threads racing past the first check
            // open only one session. The fields are volatile, so a thread that skips the lock
            // still sees the session another thread stored.
            if (session == null || openedFor != App.getInstance()) {
                synchronized (Holder.class) {
                    if (session == null || openedFor != App.getInstance()) {
                        session = open(App.getInstance(), DaoMaster.DB_NAME);
                        openedFor = App.getInstance();
                    }
                }
            }
            return session;
        }
    }
}
