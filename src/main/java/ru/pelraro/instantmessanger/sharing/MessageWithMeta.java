/*
 * A message built from a stored row plus an optional meta row. meta decides hasMetaInfo, and the
 * first line of the content gives the file link.
 */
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

    /** The shared file's link: the first line of the content (a caption may follow it). */
    public String getRemoteUrl() {
        String content = getContent();
        if (content == null) {
            return null;
        }
        int end = content.indexOf('\n');
        return end < 0 ? content : content.substring(0, end);
    }

    @Override
    public boolean hasMetaInfo() {
        // meta is public and can be reassigned, so this answer follows its current value.
        return meta != null;
    }
}
