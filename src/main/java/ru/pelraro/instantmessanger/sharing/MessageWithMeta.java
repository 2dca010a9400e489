package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;

/** A stored message whose content needs the extra data of a MessageMeta row. */
public class MessageWithMeta extends IMMessage {
    public MessageMeta meta;

    public MessageWithMeta(MessageData data, IMContact contact, MessageMeta meta) {
        super(data, contact);
        this.meta = meta;
    }

    @Override
    public boolean hasMetaInfo() {
        return meta != null;
    }
}
