/*
 * IMMessage subclass for a file in transfer. The constructor passes its arguments through, callers
 * write progress directly, and size is read through getSize.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/** A message that carries a file being uploaded or downloaded; progress runs from 0 to 100. */
public class SharedMessage extends IMMessage {
    public int progress;
    private long size;

    public SharedMessage(IMContact contact, MessageType messageType, boolean isIncoming, String content, long timestamp) {
        super(contact, messageType, isIncoming, content, timestamp);
    }

    public long getSize() {
        return size;
    }
}
