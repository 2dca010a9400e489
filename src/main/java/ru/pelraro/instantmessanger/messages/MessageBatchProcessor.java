/*
 * Splits lists of ids into fixed-size batches and runs them one after another on the database
 * thread. Each batch goes to a BatchCallback, whose done is called once at the end. The delete and
 * reload callbacks route each batch back into deleteMessagesByIds or reloadMessagesByIds. Those
 * look up one contact's stored messages by history id and inflate them through the message cache,
 * then either delete them through the repository or dispatch them as changed. refreshMessage
 * either resends a message or dispatches it, depending on whether it has a history id.
 */
package ru.pelraro.instantmessanger.messages;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyrevia.mobile.controller.message.MessageCache;
import com.cyrevia.mobile.controller.message.MessageDispatcher;
import com.cyrevia.mobile.controller.message.MessageSender;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import de.greenrobot.dao.query.QueryBuilder;
import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageDataDao;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.util.concurrency.ThreadPool;

public class MessageBatchProcessor {
    MessageSender messageSender;
    MessageRepository messageRepository;
    MessageCache messageCache;
    MessageDispatcher messageDispatcher;

    /**
     * processBatch gets the batches in order, one at a time; done is called once after the last
     * batch, or right away when there are none.
     */
    interface BatchCallback<E> {
        void processBatch(Collection<E> idsInCurrentBatch);
        void done();
    }

    /**
     * Schedules only the next batch, and that batch's task schedules the one after, so batches
     * never overlap. With an exhausted iterator, done runs on the current thread: the caller's
     * thread for an empty list, the database thread otherwise.
     */
    final <E> void runBatches(final Iterator<List<E>> iterator, final BatchCallback<E> callback) {
        if (iterator.hasNext()) {
            final Collection<E> idsInCurrentBatch = iterator.next();
            // Each batch runs as its own task on the database thread.
            ThreadPool.getInstance().getDatabaseTasksThread().execute(new Runnable() {
                @Override
                public void run() {
                    callback.processBatch(idsInCurrentBatch);

                    // Schedule other batches.
                    runBatches(iterator, callback);
                }
            });
        } else {
            callback.done();
        }
    }

    /**
     * Lists.partition gives consecutive views of 500 ids, the last possibly shorter: 1203 ids give
     * batches of 500, 500 and 203. Since the batches are views, ids must stay unchanged until done
     * has run.
     */
    public final <E> void processInBatches(List<E> ids, final BatchCallback<E> callback) {
        Preconditions.checkNotNull(ids);
        Preconditions.checkArgument(true);
        List<List<E>> idsInBatches = ids instanceof RandomAccess
                ? Lists.partition(ids, 500) : Lists.partition(ids, 500);
        runBatches(idsInBatches.iterator(), callback);
    }

    /**
     * When the message has a history id, callback runs synchronously here after the dispatch.
     */
    public void refreshMessage(final IMMessage message, final Runnable callback) {
        if (message.getHistoryId() == 0) {
            // Without a history id the message goes back to the sender.
            messageSender.send(message, callback);
        } else {
            notifyMessageChanged(message);
            callback.run();
        }
    }

    final void notifyMessageChanged(IMMessage message) {
        messageDispatcher.dispatch(message, messageDispatcher.defaultTarget);
    }

    /**
     * Matches on history id, not row id, and only rows with content for this contact and profile;
     * no match means no transaction. Each match is inflated through the cache and deleted by the
     * repository with no callback.
     */
    void deleteMessagesByIds(final IMContact contact, Collection<Long> ids) {
        DaoSession session = DaoSessionProvider.Holder.getSession();
        final List<MessageData> dataList = QueryBuilder.internalCreate(session.messageDataDao)
                .where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                .where(MessageDataDao.Properties.Content.isNotNull())
                .where(MessageDataDao.Properties.HistoryId.in(ids))
                .build()
                .list();
        if (!dataList.isEmpty()) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (MessageData data : dataList) {
                        IMMessage msg = messageCache.inflate(contact, data);
                        messageRepository.deleteMessage(msg, null);
                    }
                }
            });
        }
    }

    /**
     * Same lookup as deleteMessagesByIds, but each inflated message is only dispatched as changed
     * to the default target.
     */
    void reloadMessagesByIds(final IMContact contact, Collection<Long> ids) {
        DaoSession session = DaoSessionProvider.Holder.getSession();
        final List<MessageData> dataList = QueryBuilder.internalCreate(session.messageDataDao)
                .where(MessageDataDao.Properties.ProfileId.eq(contact.getProfileId()))
                .where(MessageDataDao.Properties.ContactId.eq(contact.getContactId()))
                .where(MessageDataDao.Properties.Content.isNotNull())
                .where(MessageDataDao.Properties.HistoryId.in(ids))
                .build()
                .list();
        if (!dataList.isEmpty()) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    for (MessageData data : dataList) {
                        IMMessage msg = messageCache.inflate(contact, data);
                        notifyMessageChanged(msg);
                    }
                }
            });
        }
    }
}
