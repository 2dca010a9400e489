/*
 * Holds only the id of one MESSAGE_META row, which is assigned on insert.
 */
package ru.pelraro.dao;

/**
 * The meta row of a message whose content needs one (table MESSAGE_META).
 */
public class MessageMeta {
    public Long id;

    public MessageMeta() {
    }

    public MessageMeta(Long id) {
        this.id = id;
    }
}
