/*
 * Batch callback that deletes one contact's stored messages whose history ids fall in each batch.
 * processInBatches calls processBatch once per batch on the database thread, and done, which runs
 * the given runnable, after the last one.
 */
package ru.pelraro.instantmessanger.messages;

import java.util.Collection;

import ru.pelraro.instantmessanger.contacts.IMContact;

public final class DeleteBatchCallback implements MessageBatchProcessor.BatchCallback<Long> {
    final MessageBatchProcessor processor;
    final IMContact contact;
    final Runnable runnable;

    public DeleteBatchCallback(MessageBatchProcessor processor, IMContact contact, Runnable runnable) {
        this.processor = processor;
        this.contact = contact;
        this.runnable = runnable;
    }

    @Override
    public final void processBatch(Collection<Long> idsInCurrentBatch) {
        processor.deleteMessagesByIds(contact, idsInCurrentBatch);
    }

    @Override
    public final void done() {
        runnable.run();
    }
}
