/*
 * Presents a FastArrayList through java.util.List by passing index reads, adds, removals, clear,
 * size, isEmpty and indexOf straight to the held list. The list is held by reference, so changes
 * made through either side are seen by both. Iteration, containment, lastIndexOf, bulk removal and
 * retention, sublists and array conversion all throw UnsupportedOperationException. Since iterator
 * and both listIterator methods throw, a for-each loop fails, and callers must loop by index, as
 * the RandomAccess marker suggests.
 */
package ru.pelraro.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class FastArrayListView<T> implements List<T>, RandomAccess
{
    /**
     * The list passed in is stored as is, not copied.
     */
    private final FastArrayList<T> backingList;

    public FastArrayListView(FastArrayList<T> backingList)
    {
        this.backingList = backingList;
    }


    @Override
    public void add(int index, T object)
    {
        backingList.add(index, object);
    }

    @Override
    public boolean add(T object)
    {
        // Reports true unconditionally, as the List contract requires for add.
        backingList.add(object);
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> arrayCollection)
    {
        // Returns true even when the collection is empty.
        backingList.insertAll(index, arrayCollection);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> arrayCollection)
    {
        // Appends by inserting at the backing list's size field.
        backingList.insertAll(backingList.size, arrayCollection);
        return true;
    }

    @Override
    public void clear()
    {
        backingList.clear();
    }

    @Override
    public boolean contains(Object object)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(Collection<?> arrayCollection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public T get(int index)
    {
        return backingList.get(index);
    }

    @Override
    public int indexOf(Object object)
    {
        // The cast is unchecked, so an object of any type is passed on to the backing indexOf.
        return backingList.indexOf((T) object);
    }

    @Override
    public boolean isEmpty()
    {
        return backingList.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int lastIndexOf(Object object)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<T> listIterator()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<T> listIterator(int i)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public T remove(int index)
    {
        // Read before removeAt so the removed element can be returned.
        final T t = backingList.get(index);
        backingList.removeAt(index);
        return t;
    }

    @Override
    public boolean remove(Object object)
    {
        return backingList.removeItem((T) object);
    }

    @Override
    public boolean removeAll(Collection<?> arrayCollection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> arrayCollection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public T set(int index, T object)
    {
        final T t = backingList.get(index);
        // Writes directly into the backing elements array, so no backing-list method runs for the
        // write itself.
        backingList.elements[index] = object;
        return t;
    }

    @Override
    public int size()
    {
        return backingList.size;
    }

    @Override
    public List<T> subList(int i, int j)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T1> T1[] toArray(T1[] array)
    {
        throw new UnsupportedOperationException();
    }
}
