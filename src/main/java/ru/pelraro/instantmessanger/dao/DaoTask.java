/*
 * Subclasses choose an executor and do their work in runInSession. execute() queues the task on
 * that executor, and run() fetches the shared session only when the task actually runs there.
 */
package ru.pelraro.instantmessanger.dao;

import java.util.concurrent.ExecutorService;

import ru.pelraro.dao.DaoSession;

/**
 * Work on the app's DaoSession; run it on {@link #getExecutor()}.
 */
public abstract class DaoTask implements Runnable {
    public abstract ExecutorService getExecutor();

    public abstract void runInSession(DaoSession session);

    @Override
    public void run() {
        runInSession(DaoSessionProvider.Holder.getSession());
    }

    public final void execute() {
        getExecutor().execute(this);
    }
}
