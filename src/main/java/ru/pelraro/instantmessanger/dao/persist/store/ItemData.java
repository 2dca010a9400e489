/*
 * Plain public fields with no logic; the strings start out null.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

/** A pack as the showcase lists it for an account. */
public class ItemData {
    public int id;
    public String store_id;
    public String name;
    public boolean purchased;
}
