package com.cyrevia.mobile.controller;

import java.util.ArrayDeque;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.util.FastArrayList;

/**
 * Reuses message lists; a recycled list is cleared before it is handed out again.
 */
public class MessageListPool {
    private static final int MAX_POOLED = 8;
    private final ArrayDeque<FastArrayList<IMMessage>> pool = new ArrayDeque<FastArrayList<IMMessage>>();

    public synchronized FastArrayList<IMMessage> obtainList() {
        FastArrayList<IMMessage> list = pool.poll();
        return list != null ? list : new FastArrayList<IMMessage>();
    }

    public synchronized void recycleList(FastArrayList<IMMessage> list) {
        list.clear();
        if (pool.size() < MAX_POOLED && !pool.contains(list)) {
            pool.push(list);
        }
    }
}
