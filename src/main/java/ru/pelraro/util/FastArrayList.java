/*
 * Items live in elements[0, size). Every slot from size upward stays null, because removal, clear
 * and filter null what they free, so readers of the public array must stop at size. Capacity only
 * grows, so a pooled list keeps its array across clears.
 */
package ru.pelraro.util;

import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.Collection;

/**
 * Growable array list with its backing array and size open to callers, for pooled lists that are
 * walked by index without iterators.
 */
public class FastArrayList<T> {
    /**
     * A shared empty array for new lists; it is never written, since any add grows the array
     * first.
     */
    private static final Object[] EMPTY = new Object[0];

    public Object[] elements;
    public int size;

    public FastArrayList() {
        elements = EMPTY;
    }

    public FastArrayList(int capacity) {
        elements = new Object[capacity];
    }

    public void ensureCapacity(int capacity) {
        if (elements.length < capacity) {
            // Growth at least doubles: starting from the empty array, adds give lengths 1, 2, 4,
            // 8. So n adds copy O(n) elements in total.
            elements = Arrays.copyOf(elements, Math.max(capacity, elements.length * 2));
        }
    }

    public void add(T item) {
        ensureCapacity(size + 1);
        elements[size++] = item;
    }

    public void add(int index, T item) {
        // index may equal size, which appends.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        ensureCapacity(size + 1);
        // Shifts the tail one slot to the right; arraycopy handles the overlapping ranges.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = item;
        size++;
    }

    public void insertAll(int index, Collection<? extends T> items) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        // toArray takes a snapshot, so the length used for the gap matches what is copied in.
        Object[] added = items.toArray();
        ensureCapacity(size + added.length);
        // Opens a gap of added.length at index and then fills it. Inserting [x, y] at 1 into [a,
        // b] gives [a, x, y, b].
        System.arraycopy(elements, index, elements, index + added.length, size - index);
        System.arraycopy(added, 0, elements, index, added.length);
        size += added.length;
    }

    public void addAllItems(FastArrayList<? extends T> items) {
        ensureCapacity(size + items.size);
        // Copies straight from the other list's backing array, reading only its first size slots.
        System.arraycopy(items.elements, 0, elements, size, items.size);
        size += items.size;
    }

    public void addAllItems(Collection<? extends T> items) {
        insertAll(size, items);
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return (T) elements[index];
    }

    public int indexOf(T item) {
        for (int i = 0; i < size; i++) {
            // Matches by equals, or a null item matches a null slot. The first match wins, so with
            // duplicates removeItem removes the earliest.
            if (item == null ? elements[i] == null : item.equals(elements[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void removeAt(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        // Nulling the freed last slot keeps the invariant and lets the removed item be
        // garbage-collected.
        elements[--size] = null;
    }

    public boolean removeItem(T item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public void clear() {
        // Only the used slots are nulled; the array and its capacity stay for reuse.
        Arrays.fill(elements, 0, size, null);
        size = 0;
    }

    /**
     * Keeps the items the predicate accepts (all of them for a null predicate): they are added to
     * target, or, with a null target, this list keeps only them.
     */
    @SuppressWarnings("unchecked")
    public void filter(Predicate<? super T> predicate, FastArrayList<? super T> target) {
        int kept = 0;
        for (int i = 0; i < size; i++) {
            T item = (T) elements[i];
            if (predicate == null || predicate.apply(item)) {
                if (target == null) {
                    // kept never passes i, so an item is only written over a slot that was already
                    // read. Keeping a and c of [a, b, c] leaves [a, c, null] with size 2. With a
                    // target, this list is unchanged.
                    elements[kept++] = item;
                } else {
                    target.add(item);
                }
            }
        }
        if (target == null) {
            Arrays.fill(elements, kept, size, null);
            size = kept;
        }
    }
}
