/*
 * Reads and writes message rows, their metas and groups, and person names through the greenDAO
 * session. It keeps the in-memory message cache and chat list in step with those writes. Inserts
 * are refused for messages already removed or covered by the contact's deleted history range.
 * deleteMessage is a soft delete: the row is marked deleted and updated, the next message's
 * prevHistoryId is relinked over it, and it leaves the contact's cache entry. removeMessage
 * instead deletes the row and meta outright. Several methods log and report database failures
 * instead of throwing, returning null, -1, 0 or an empty list.
 */
package ru.pelraro.instantmessanger.messages;

import android.database.sqlite.SQLiteConstraintException;

import com.cyrevia.mobile.client.chatlist.ChatList;
import com.cyrevia.mobile.controller.MessageListPool;
import com.cyrevia.mobile.controller.message.MessageCache;
import com.cyrevia.mobile.controller.message.MessageDebugTracker;
import com.cyrevia.mobile.controller.message.MessageSender;
import com.cyrevia.mobile.ui.sharing.SharedMessageView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.dao.MessageGroup;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.dao.Person;
import ru.pelraro.dao.PersonDao;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.NoMetaException;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.instantmessanger.sharing.MessageWithMeta;
import ru.pelraro.instantmessanger.sharing.SharedMessage;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.FastArrayList;
import ru.pelraro.util.Logger;

public class MessageRepository {

    MessageListPool listPool;
    public MessageSender messageSender;
    SharedMessageView sharedMessageView;
    public MessageQuery messageQuery;
    MessageCache messageCache;
    ChatList chatList;
    MessageDebugTracker debugTracker;

    /**
     * True when the message is flagged as removed from the database or its history id lies in the
     * contact's deleted range; such attempts are logged with the contact's deleted-up-to id.
     */
    public static boolean shouldSkipInsert(IMMessage message) {
        final boolean skip = message.isRemovedFromDataBase() || message.getContact().isDeletedHistoryId(message.getHistoryId());
        if (skip) {
            Logger.log("Tried to insert deleted message: msgId={}, lastDeleted={}", message.getHistoryId(), message.getContact().getDeletedUpToId());
        }
        return skip;
    }

    /**
     * Returns the new row id, or -1 when the insert is skipped or hits a SQLite constraint
     * violation; other exceptions reach the caller. The group is stored before the message data is
     * filled and inserted.
     */
    public static long insertMessage(IMMessage msg) {
        if (shouldSkipInsert(msg)) {
            return -1;
        }

        try {
            storeGroup(msg);
            MessageData mData = msg.getData();
            msg.store(mData);
            return DaoSessionProvider.Holder.getSession().messageDataDao.insert(mData);
        } catch (SQLiteConstraintException e) {
            return -1;
        }
    }

    /**
     * Inserts the group only while its id is still null; a group that already has an id, or no
     * group at all, is left alone.
     */
    public static void storeGroup(IMMessage msg) {
        MessageGroup group = msg.getGroup();
        if (group != null && group.id == null) {
            DaoSessionProvider.Holder.getSession().messageGroupDao.insert(group);
        }
    }

    /**
     * Writes only messages already persisted (non-null data id); an unsaved message is skipped
     * without notice. A missing meta is reported with the tracker's debug state, content type and
     * removal flag, and any other failure is logged and reported. callback runs in every case,
     * skips and failures included.
     */
    public void updateMessageSync(IMMessage msg, Runnable callback) {
        // Captured up front so a missing meta is reported together with the caller's stack.
        Throwable callerTrace = new Throwable();
        try {
            MessageData mData = msg.getData();
            if (mData.id != null) {
                storeGroup(msg);
                msg.store(mData);
                DaoSessionProvider.Holder.getSession().messageDataDao.update(mData);
            }
        } catch (NoMetaException e) {
            StringWriter stringOriginal = new StringWriter();
            callerTrace.printStackTrace(new PrintWriter(stringOriginal));

            StringBuilder messageBuilder = new StringBuilder("Try to update message without meta; debugState:");
            List<?> debugState = debugTracker.debugStates.get(msg);
            messageBuilder.append((debugState != null ? debugState.toString() : "no debug state"));
            messageBuilder.append("; ");
            messageBuilder.append("message contentType:").append(msg.getContentType().name());
            messageBuilder.append("; ");
            messageBuilder.append("isRemovedFromDataBase:").append((msg.isRemovedFromDataBase()));
            messageBuilder.append(" ");
            messageBuilder.append("originalStack:").append(stringOriginal.toString());

            DebugUtils.reportException(new IllegalStateException(messageBuilder.toString(), e));
        } catch (Exception e) {
            Logger.log("Error in updateMessagesSync: {}", e.getMessage());
            DebugUtils.reportException(e);
        } finally {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Only NoMetaException is caught here, so other database errors reach the caller. The cache is
     * told the contact changed even when nothing was written.
     */
    public void saveMessageData(IMMessage message) {
        MessageData mData = message.getData();
        if (mData.id != null) {
            try {
                message.store(mData);
                DaoSessionProvider.Holder.getSession().messageDataDao.update(mData);
            } catch (NoMetaException e) {
                StringWriter stringOriginal = new StringWriter();
                e.printStackTrace(new PrintWriter(stringOriginal));

                IllegalStateException t = new IllegalStateException("Can't update without meta type:" + message.getContentType().name() + " deliveryStatus:" + message.getDeliveryStatus().toString()  + " stackOriginal:" + stringOriginal.toString(), e);
                DebugUtils.reportException(t);
            }
        }
        messageCache.notifyChanged(message.getContact());
    }

    /**
     * Runs synchronously, so callback has already run when this returns.
     */
    public void updateMessage(final IMMessage message, final Runnable callback) {
        updateMessageSync(message, callback);
    }

    /**
     * Writes data exactly as given, without calling store on a message, and only when it already
     * has a row id; the cache is notified either way.
     */
    public void saveMessageDataOfContact(IMContact contact, MessageData data) {
        if (data.id != null) {
            DaoSessionProvider.Holder.getSession().messageDataDao.update(data);
        }
        messageCache.notifyChanged(contact);
    }

    /**
     * Updates only a meta that was already stored; failures are logged and reported, not thrown.
     */
    public void updateMessageMeta(MessageMeta meta) {
        try {
            if (meta.id != null) {
                DaoSessionProvider.Holder.getSession().messageMetaDao.update(meta);
            }
        } catch (Exception e) {
            Logger.log("Error in updateMessageMeta: {}", e.getMessage());
            DebugUtils.reportException(e);
        }
    }

    /**
     * Replaces the stored row of replacedMessage with newMessage's data under the same row id.
     * newMessage's data is filled before the transaction, so a missing meta stops the method
     * before anything is deleted. An already deleted replacedMessage leaves the database
     * untouched.
     */
    public void replaceMessage(final IMMessage replacedMessage, final IMMessage newMessage) {
        try {
            if (shouldSkipInsert(replacedMessage)) {
                return;
            }

            if (replacedMessage.getContact().isConference()) {
                // In a conference the replacement keeps the original sender.
                newMessage.setSender(replacedMessage.getSender());
            }
            MessageData mData = newMessage.getData();

            newMessage.store(mData);

            DaoSession daoSession = DaoSessionProvider.Holder.getSession();
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    // The old meta row is deleted only if it was ever stored.
                    if (replacedMessage instanceof MessageWithMeta) {
                        MessageMeta meta = ((MessageWithMeta)replacedMessage).meta;
                        if (meta.id != null) {
                            DaoSessionProvider.Holder.getSession().messageMetaDao.delete(meta);
                        }
                    }
                    DaoSessionProvider.Holder.getSession().messageDataDao.delete(replacedMessage.getData());
                    replacedMessage.setRemovedFromDataBase(true);
                    // The new row takes the old message's id, and the old data's id is cleared
                    // because its row no longer exists.
                    mData.id = replacedMessage.getId();
                    replacedMessage.getData().id = null;
                    DaoSessionProvider.Holder.getSession().messageDataDao.insert(mData);
                }
            });

            debugTracker.track(replacedMessage, "replaced");
        } catch (NoMetaException e) {
            Logger.log("Empty message meta: " + replacedMessage, e);
        } catch (SQLiteConstraintException e) {
            // A constraint failure is reported with both messages' request ids.
            DebugUtils.reportException(new IllegalStateException("old reqId:" + replacedMessage.getReqId() + " new reqId:" + newMessage.getReqId(), e));
        } catch (Exception e) {
            Logger.log("Error in replaceMessageSync: {}", e.getMessage());
            DebugUtils.reportException(e);
        }
    }

    /**
     * Must run on the database thread, as DatabaseGuard checks; returns null when no meta has that
     * id or loading fails.
     */
    public static MessageMeta getMessageMetaSync(long id) {
        DatabaseGuard.checkThread();
        try {
            return DaoSessionProvider.Holder.getSession().messageMetaDao.load(id);
        } catch (Exception e) {
            Logger.log("Error in getMessageMetaSync: {}", e.getMessage());
            DebugUtils.reportException(e);
        }
        return null;
    }

    /**
     * Same contract as getMessageMetaSync, for groups.
     */
    public static MessageGroup getMessageGroupSync(long id) {
        DatabaseGuard.checkThread();
        try {
            return DaoSessionProvider.Holder.getSession().messageGroupDao.load(id);
        } catch (Exception e) {
            Logger.log("Error in getMessageGroupSync: {}", e.getMessage());
            DebugUtils.reportException(e);
        }
        return null;
    }

    /**
     * Rows with null content count as absent. A row that fails to inflate is deleted by
     * inflateMessage, and null is returned.
     */
    public final IMMessage queryMessageById(IMContact contact, long messageId) {
        try {
            MessageData messageData = DaoSessionProvider.Holder.getSession().messageDataDao.load(messageId);

            return messageData == null || messageData.content == null ? null : inflateMessage(contact, messageData);
        } catch (Exception e) {
            Logger.log("queryMessageByIdSync error: {}", e.getMessage());
            DebugUtils.reportException(e);
        }

        return null;
    }

    /**
     * Requires the database thread. The list from queryByType is reversed in place when ascending
     * is false, and rows that fail to inflate are dropped from the result. Any error gives an
     * immutable empty list.
     */
    public final List<IMMessage> queryMessagesByType(IMContact contact, int limit, boolean ascending, MessageType... types) {
        DatabaseGuard.checkThread();
        try {
            String profileId = contact.getProfileId();
            String contactId = contact.getContactId();
            List<MessageData> messages = messageQuery.queryByType(profileId, contactId, limit, types);
            if (!ascending) {
                Collections.reverse(messages);
            }
            List<IMMessage> messageList = new ArrayList<>(messages.size());
            for (MessageData message : messages) {
                IMMessage msg = inflateMessage(contact, message);
                if (msg != null) {
                    messageList.add(msg);
                }
            }
            return messageList;
        } catch (Exception e) {
            Logger.log("queryMessagesByTypeSync error: {}", e.getMessage());
            DebugUtils.reportException(e);
        }

        return Collections.emptyList();
    }

    /**
     * Collects the contact's cached messages into a pooled list. The pooled list can be recycled
     * in finally because filterGroupMessages copies the matches into a new list.
     */
    private List<IMMessage> loadGroupMessages(IMMessage message) {
        FastArrayList<IMMessage> messages = listPool.obtainList();
        try {
            messageCache.collectMessages(message.getContact(), messages);

            return filterGroupMessages(message, messages);
        } finally {
            listPool.recycleList(messages);
        }
    }

    /**
     * The row is updated, not removed. When the message has a history id, the message after it is
     * relinked. The pooled list passes to PrevHistoryUpdater, which recycles it, so it is not
     * recycled here.
     */
    private void markMessageDeleted(IMMessage message) {
        message.setDeleted();
        if (message instanceof SharedMessage) {
            sharedMessageView.onMessageDeleted((SharedMessage) message);
        }
        long historyId = message.getHistoryId();

        if (historyId != 0) {
            FastArrayList<IMMessage> messages = listPool.obtainList();
            messageCache.collectMessages(message.getContact(), messages);
            DaoSessionProvider.Holder.getSession().runInTx(new PrevHistoryUpdater(this, messages, message));
        }
        DaoSessionProvider.Holder.getSession().messageDataDao.update(message.getData());
        messageCache.onMessageRemoved(message);
    }

    /**
     * All messages are taken to belong to the first one's contact, and only that contact's cache
     * entry is updated. The entry lock covers just the removals; onChanged runs after it is
     * released.
     */
    void deleteMessages(List<IMMessage> messages, Runnable callback) {
        if (!messages.isEmpty()) {
            for (IMMessage message : messages) {
                markMessageDeleted(message);
            }

            ICQContact contact = messages.get(0).getContact();
            MessageCache.ContactCacheEntry entry = messageCache.entries.find(contact);

            if (entry != null) {
                synchronized (entry) {
                    for (IMMessage msg : messages) {
                        entry.messages.removeMessage(msg);
                        entry.messageSet.removeMessage(msg);
                    }
                }

                entry.onChanged();
            }
        }
    }

    public void deleteMessage(IMMessage message, Runnable callback) {
        // A grouped message is deleted together with the rest of its group.
        if (message.getGroup() != null) {
            List<IMMessage> messages = loadGroupMessages(message);
            deleteMessages(messages, callback);
        } else {
            markMessageDeleted(message);
            MessageCache.ContactCacheEntry entry = messageCache.entries.find(message.getContact());
            if (entry != null) {
                synchronized (entry) {
                    entry.messages.removeMessage(message);
                    entry.messageSet.removeMessage(message);
                }

                entry.onChanged();
            }
        }
        // The chat list is refreshed for the contact on both paths, before callback runs.
        chatList.update(message.getContact());

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Deletes every other member of the message's group and keeps the message itself; remove
     * relies on the list's equals to find it.
     */
    public void deleteMessageFromGroup(IMMessage message) {
        List<IMMessage> brothers = loadGroupMessages(message);
        brothers.remove(message);
        deleteMessages(brothers, null);
    }

    /**
     * Members are matched by group object identity, not id. The cached set is kept only if it
     * contains the member marked FIRST; otherwise it is discarded and the whole group is loaded by
     * group id. Example: the cache holds only the MIDDLE and LAST parts, so firstExists stays
     * false and every stored row of the group is inflated instead.
     */
    List<IMMessage> filterGroupMessages(IMMessage message, FastArrayList<IMMessage> messages) {
        List<IMMessage> brothers = new ArrayList<>();
        boolean firstExists = false;
        for (int i = 0; i < messages.size; i++) {
            IMMessage brother = messages.get(i);
            if (message.getGroup() == brother.getGroup()) {
                brothers.add(brother);
                firstExists |= brother.getGroupingType() == IMMessage.GroupingType.FIRST;
            }
        }
        if (!firstExists) {
            brothers.clear();
            List<MessageData> list = QueryBuilder.internalCreate(DaoSessionProvider.Holder.getSession().messageDataDao)
                    .where(MessageDataDao.Properties.ContactId.eq(message.getContact().getContactId()))
                    .where(MessageDataDao.Properties.ProfileId.eq(message.getContact().getProfileId()))
                    .where(MessageDataDao.Properties.GroupId.eq(message.getGroup().id))
                    .build()
                    .list();
            for (MessageData data : list) {
                brothers.add(messageCache.inflate(message.getContact(), data));
            }
        }
        return brothers;
    }

    /**
     * Counts unread messages relative to the contact's last seen id; any error gives 0.
     */
    public static int getUnreadCount(IMContact contact) {
        try {
            return MessageQuery.countUnread(contact.getProfileId(), contact.getContactId(), contact.getLastSeenId());
        } catch (Exception e) {
            Logger.log("Error in getUnreadMessageCountForUi: {}", e);
            DebugUtils.reportException(e);
        }
        return 0;
    }

    /**
     * A row that throws while inflating is deleted from the database so it cannot fail again, and
     * null is returned.
     */
    public final IMMessage inflateMessage(IMContact contact, MessageData message) {
        try {
            return messageCache.inflate(contact, message);
        } catch (RuntimeException e) {
            Logger.log("Error in inflateMessage: {}", e.getMessage());
            DaoSessionProvider.Holder.getSession().messageDataDao.delete(message);
            DebugUtils.reportException(e);
        }
        return null;
    }

    /**
     * A null name is ignored; an existing person is written only when the name differs.
     */
    public void updatePersonName(String uin, String newName) {
        if (newName == null) {
            return;
        }

        PersonDao personDao = DaoSessionProvider.Holder.getSession().personDao;
        Person contactPerson = personDao.load(uin);
        if (contactPerson == null) {
            personDao.insert(new Person(uin, newName));
        } else {
            if (!contactPerson.name.equals(newName)) {
                contactPerson.name = newName;
                personDao.update(contactPerson);
            }
        }
    }

    public Person getPerson(String uin) {
        return DaoSessionProvider.Holder.getSession().personDao.load(uin);
    }

    /**
     * Sets the server-deletion flags on the message and persists its data row right away.
     */
    public void updateNeedDeleteOnServer(IMMessage msg, boolean set, boolean forOthers) {
        msg.setNeedDeleteOnServer(set, forOthers);
        DaoSessionProvider.Holder.getSession().messageDataDao.update(msg.getData());
    }

    /**
     * Unlike deleteMessage, this deletes the data row by key, and for messages with a meta, the
     * meta row as well. Clearing the ids and setting the removed flag makes shouldSkipInsert
     * refuse the message later. A failure deleting the meta is reported but still lets the removed
     * flag and cache update go ahead.
     */
    public void removeMessage(IMMessage message) {
        DatabaseGuard.checkThread();

        long messageId = message.getId();

        try {
            DaoSessionProvider.Holder.getSession().messageDataDao.deleteByKey(messageId);
            debugTracker.track(message, "removed");
            message.getData().id = null;

            if (message instanceof MessageWithMeta) {
                MessageMeta messageMeta = ((MessageWithMeta) message).meta;
                DatabaseGuard.checkThread();

                try {
                    DaoSessionProvider.Holder.getSession().messageMetaDao.delete(messageMeta);
                    messageMeta.id = null;
                } catch (Exception e) {
                    Logger.log("Error in removeMessageMetaSync: {}", e.getMessage());
                    DebugUtils.reportException(e);
                }
            }

            message.setRemovedFromDataBase(true);
            messageCache.onMessageRemoved(message);
        } catch (Exception e) {
            Logger.log("Error in removeMessageMetaSync: {}", e.getMessage());
            DebugUtils.reportException(e);
        }
    }

    public void clearCache() {
        messageCache.clear();
    }
}
