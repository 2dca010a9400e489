/*
 * A pool of message lists that ObjectPool manages. The pool is built with 8, makes empty
 * FastArrayLists through create, and empties each list in deactivate. obtainList and recycleList
 * are the public names callers use for get and put.
 */
package com.cyrevia.mobile.controller;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.concurrency.ObjectPool;

/**
 * Reuses message lists; a recycled list is cleared before it is handed out again.
 */
public class MessageListPool extends ObjectPool<FastArrayList<IMMessage>> {
    public MessageListPool() {
        super(8);
    }

    @Override
    public FastArrayList<IMMessage> create() {
        return new FastArrayList<IMMessage>();
    }

    @Override
    public void deactivate(FastArrayList<IMMessage> list) {
        // Clearing drops the list's references to its messages, so a recycled list holds no
        // messages and the next caller starts from an empty list.
        list.clear();
    }

    public FastArrayList<IMMessage> obtainList() {
        return get();
    }

    public void recycleList(FastArrayList<IMMessage> list) {
        put(list);
    }
}
