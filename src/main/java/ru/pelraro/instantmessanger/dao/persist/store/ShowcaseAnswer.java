/*
 * Holds a store front whose pack list starts empty rather than null. findItem needs no null check,
 * and on an empty list it throws.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.ArrayList;
import java.util.List;

/** The store front for an account. */
public class ShowcaseAnswer {
    public int status;
    public Data data = new Data();

    public static class Data {
        public List<ItemData> top = new ArrayList<ItemData>();

        /** The listed pack with this id; throws when it is not listed. */
        public ItemData findItem(int packId) {
            // This is a linear scan that returns the first pack with a matching id. For example,
            // in a list with ids 3 and 7, findItem(7) returns the second entry and findItem(5)
            // throws.
            for (ItemData item : top) {
                if (item.id == packId) {
                    return item;
                }
            }
            throw new IllegalArgumentException("No pack " + packId + " in the showcase");
        }
    }
}
