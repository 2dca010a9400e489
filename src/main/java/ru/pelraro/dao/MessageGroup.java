/*
 * Holds one MESSAGE_GROUP row; MessageGroupDao sets id on insert and reads both fields back.
 */
package ru.pelraro.dao;

/**
 * Several messages shown and deleted as one (table MESSAGE_GROUP); text is the group's description.
 */
public class MessageGroup {
    public Long id;
    public String text;

    public MessageGroup() {
    }

    public MessageGroup(Long id, String text) {
        this.id = id;
        this.text = text;
    }
}
