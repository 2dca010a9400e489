/*
 * IMMessage subclass for a shared file. The constructor hands all its arguments to IMMessage, and
 * the setters fill in the file's details afterwards. Each field stays null or 0 until it is set.
 */
package ru.pelraro.instantmessanger.sharing;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A message that shares a file: its text is the file link, and these fields describe the file.
 */
public class FileMessage extends IMMessage {
    private String sharedId;
    private String fileName;
    /**
     * 0 until setSnapId is called.
     */
    private long snapId;
    private long startOffset;
    private long duration;
    private long endOffset;
    private String mimeType;

    public FileMessage(IMContact contact, MessageType type, boolean incoming, String link, long timestamp) {
        // The link is passed where IMMessage takes the message text, so the text and the link are
        // one string.
        super(contact, type, incoming, link, timestamp);
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSnapId(long snapId) {
        this.snapId = snapId;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
