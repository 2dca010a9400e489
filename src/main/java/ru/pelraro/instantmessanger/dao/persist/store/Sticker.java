/*
 * Plain data: an id and a Size, both unset until assigned.
 */
package ru.pelraro.instantmessanger.dao.persist.store;

/** One sticker of a pack in the content list. */
public class Sticker {
    public int id;
    public Size size;
}
