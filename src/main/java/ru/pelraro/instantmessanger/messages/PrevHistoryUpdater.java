/*
 * Relinks the message chain over a deleted message by pointing the next message's prevHistoryId at
 * the deleted message's own prevHistoryId. The cached list is searched first, taking the first
 * non-deleted entry in list order with a larger history id. The database is asked only when none
 * is found. It owns the pooled list it receives and recycles it at the end of run.
 */
package ru.pelraro.instantmessanger.messages;

import ru.pelraro.dao.MessageData;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;
import ru.pelraro.util.FastArrayList;

final class PrevHistoryUpdater implements Runnable {
    final MessageRepository repository;
    final FastArrayList<IMMessage> list;
    final IMMessage message;

    PrevHistoryUpdater(MessageRepository repository, FastArrayList<IMMessage> list, IMMessage message) {
        this.repository = repository;
        this.list = list;
        this.message = message;
    }

    @Override
    public final void run() {
        MessageData nextDbMessage = null;
        for (int i = 0; i < list.size; i++) {
            IMMessage next = list.get(i);
            if (!next.isDeleted() && next.getHistoryId() > message.getHistoryId()) {
                nextDbMessage = next.getData();
                break;
            }
        }
        if (nextDbMessage == null) {
            String profileId = message.getContact().getProfileId();
            String contactId = message.getContact().getContactId();
            nextDbMessage = repository.messageQuery.findNextMessage(profileId, contactId, message.getHistoryId());
        }
        if (nextDbMessage != null) {
            // Example: with history ids 10, 20 and 30, where 30's prev is 20, deleting 20 sets
            // 30's prev to 10.
            nextDbMessage.prevHistoryId = message.getPrevHistoryId();
            DaoSessionProvider.Holder.getSession().messageDataDao.update(nextDbMessage);
        }
        repository.listPool.recycleList(list);
    }
}
