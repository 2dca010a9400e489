/*
 * Plain fields with no initializer, so data is null until it is set.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

import java.util.Map;

/** The store's short list: promoted pack ids by pack name. */
public class ShortListAnswer {
    public int status;
    public Map<String, Integer> data;
}
