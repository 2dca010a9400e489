/*
 * Batch callback that finds one contact's stored messages by history id in each batch and
 * dispatches each as changed. BatchTask uses it, and done runs the given runnable after the final
 * batch.
 */
package ru.pelraro.instantmessanger.messages;

import java.util.Collection;

import ru.pelraro.instantmessanger.contacts.IMContact;

final class ReloadBatchCallback implements MessageBatchProcessor.BatchCallback<Long> {
    final MessageBatchProcessor processor;
    final IMContact contact;
    final Runnable runnable;

    ReloadBatchCallback(MessageBatchProcessor processor, IMContact contact, Runnable runnable) {
        this.processor = processor;
        this.contact = contact;
        this.runnable = runnable;
    }

    @Override
    public final void processBatch(Collection<Long> idsInCurrentBatch) {
        processor.reloadMessagesByIds(contact, idsInCurrentBatch);
    }

    @Override
    public final void done() {
        runnable.run();
    }
}
