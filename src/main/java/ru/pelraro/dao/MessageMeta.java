package ru.pelraro.dao;

/**
 * Extra data of a message whose content needs it (table MESSAGE_META), keyed by the message row id.
 */
public class MessageMeta {
    public Long id;
    public long messageId;
    public int type;
    public String data;

    public MessageMeta() {
    }

    public MessageMeta(Long id, long messageId, int type, String data) {
        this.id = id;
        this.messageId = messageId;
        this.type = type;
        this.data = data;
    }
}
