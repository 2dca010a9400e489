/*
 * Stores outgoing and changed messages and forwards new text and sticker messages to the server.
 * send queues the work on ThreadPool's database thread. There, store writes the row and adds the
 * message to its contact's ChatSession history and to the MessageCache if one is set, and then the
 * server request and the callback follow on that thread. Sessions live in a map guarded by the
 * sender's monitor.
 */
package com.cyrevia.mobile.controller.message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.messages.MessageRepository;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.request.StickerRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.MessageResponse;
import ru.pelraro.toolkit.Callback;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Stores outgoing messages and keeps the chat sessions. Sending stores the message on the
 * database thread, adds it to the chat's history and then runs the callback there.
 */
public class MessageSender {
    public MessageRepository messageRepository;
    /**
     * May be null, in which case messages reach only the session history.
     */
    public MessageCache messageCache;
    private final Map<IMContact, ChatSession> sessions = new HashMap<IMContact, ChatSession>();

    public void send(final IMMessage message, final Runnable callback) {
        ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
            @Override
            public void run() {
                store(message);
                boolean sticker = message.getContentType() == MessageType.STICKER;
                // Only outgoing text or sticker messages with history id 0, meaning not yet
                // confirmed, go to the server. Incoming and already confirmed messages are only
                // stored.
                if (!message.isIncoming() && message.getHistoryId() == 0 && (sticker || message.getContentType() == MessageType.TEXT)) {
                    String to = message.getContact().getContactId();
                    message.getContact().getProfile().connection.execute(sticker ? new StickerRequest(to, message.getContent(), message.getReqId())
                            : new TextMessageRequest(to, message.getContent(), message.getReqId()), new WimConnection.ResponseCallback<MessageResponse>() {
                        @Override
                        public void onResponse(MessageResponse response) {
                            if (response.isSuccess()) {
                                // The server's history id replaces 0, so a later send of the same
                                // message makes no second request.
                                message.setHistoryId(response.histMsgId);
                            }
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                        }
                    });
                }
                // Runs on the database thread after the store and after the request is passed to
                // execute. Whether the server has answered by then depends on execute.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public void send(final IMMessage message, final Callback<IMMessage> callback) {
        // A null Callback becomes a null Runnable, so nothing runs afterwards.
        send(message, callback == null ? null : new Runnable() {
            @Override
            public void run() {
                callback.invoke(message);
            }
        });
    }

    void store(IMMessage message) {
        // Id 0 marks a message with no row yet, which is inserted. Any other id updates the
        // existing row.
        if (message.getId() == 0) {
            MessageRepository.insertMessage(message);
        } else {
            messageRepository.updateMessage(message, null);
        }
        // Creates the contact's session if it has none.
        getChatSession(message.getContact()).history.addMessage(message);
        if (messageCache != null) {
            messageCache.add(message);
        }
    }

    public synchronized ChatSession getChatSession(IMContact contact) {
        ChatSession session = sessions.get(contact);
        if (session == null) {
            session = new ChatSession(contact);
            sessions.put(contact, session);
        }
        return session;
    }

    /** Drops the chat's session and its messages from memory; stored rows stay. */
    public void removeChat(IMContact contact) {
        // The sender's lock is released before the entry's lock is taken, so the two are never
        // held together.
        synchronized (this) {
            sessions.remove(contact);
        }
        if (messageCache != null) {
            MessageCache.ContactCacheEntry entry = messageCache.entries.find(contact);
            if (entry != null) {
                synchronized (entry) {
                    // Both collections are emptied together so that add keeps them in step; the
                    // entry stays in the cache's map.
                    entry.messages.list.clear();
                    entry.messageSet.set.clear();
                }
                entry.onChanged();
            }
        }
    }

    public static final class ChatSession {
        public final IMContact contact;
        final History history = new History();

        ChatSession(IMContact contact) {
            this.contact = contact;
        }

        public Object getHistory() {
            return history;
        }
    }

    /** The messages of one chat session, in the order they were added; counts its changes. */
    public static final class History {
        private final List<IMMessage> messages = new ArrayList<IMMessage>();
        /**
         * Goes up by one for each real add or replace and is written under the History monitor.
         */
        public int changes;

        public synchronized void addMessage(IMMessage message) {
            // contains uses equals, so adding a message that is already there changes nothing and
            // leaves changes as it is.
            if (!messages.contains(message)) {
                messages.add(message);
                changes++;
            }
        }

        public synchronized void updateMessage(IMMessage message) {
            // Replaces the element equal to message with this instance. A message not in the list
            // is ignored.
            int i = messages.indexOf(message);
            if (i >= 0) {
                messages.set(i, message);
                changes++;
            }
        }

        public synchronized List<IMMessage> getMessages() {
            return new ArrayList<IMMessage>(messages);
        }
    }
}
