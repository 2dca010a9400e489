/*
 * Bulk-deletes the given meta rows, then the given message data rows. Each deleteInTx call uses
 * its own transaction, so the metas are committed as deleted before the data delete begins.
 */
package ru.pelraro.instantmessanger.messages;

import java.util.List;

import ru.pelraro.dao.DaoSession;
import ru.pelraro.dao.MessageData;
import ru.pelraro.dao.MessageMeta;
import ru.pelraro.instantmessanger.dao.DaoSessionProvider;

public final class RemoveMessagesTask implements Runnable {
    final MessageRepository repository;
    final List<MessageMeta> metas;
    final List<MessageData> datas;

    public RemoveMessagesTask(MessageRepository repository, List<MessageMeta> metas, List<MessageData> datas) {
        this.repository = repository;
        this.metas = metas;
        this.datas = datas;
    }

    @Override
    public final void run() {
        DaoSession session = DaoSessionProvider.Holder.getSession();
        session.messageMetaDao.deleteInTx(metas);
        session.messageDataDao.deleteInTx(datas);
    }
}
