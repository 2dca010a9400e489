package ru.pelraro.util.concurrency;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Bounded pool: at most max idle objects are kept, extra objects passed to put() are dropped, and
 * get() creates a new one when the pool is empty.
 */
public abstract class ObjectPool<E> {
    private final int max;
    private final Queue<E> queue = new ArrayDeque<>();
    private int stored = 0;

    public ObjectPool(int max) {
        this.max = max;
    }

    public abstract E create();

    /**
     * Does nothing by default. Called before an object is stored in the pool;
     * override it to clear the object's fields.
     *
     * @param object to be cleaned up before pooled
     */
    public void deactivate(E object) {}

    public void debugObjects(ObjectDebugger<E> debugger) {
        synchronized (this) {
            for (E object : queue) {
                debugger.debug(object);
            }
        }
    }

    public final E get() {
        E result;
        synchronized (this) {
            result = queue.poll();
            if (result == null) {
                // create() runs while holding the pool's lock.
                result = create();
            } else {
                stored--;
            }
        }
        return result;
    }

    public final void put(E object) {
        synchronized (this) {
            if (stored < max) {
                ++stored;
                // Deactivated only when actually stored, and under the pool's lock.
                deactivate(object);
                queue.add(object);
            }
        }
    }

    public interface ObjectDebugger<E> {
        void debug(E object);
    }
}
