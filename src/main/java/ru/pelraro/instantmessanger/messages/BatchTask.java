/*
 * Packages a reload job as a Runnable. When run, it sends the history ids through the processor's
 * batching, and each batch's stored messages for the contact are dispatched again as changed.
 * runnable fires after the last batch.
 */
package ru.pelraro.instantmessanger.messages;

import java.util.List;

import ru.pelraro.instantmessanger.contacts.IMContact;

public final class BatchTask implements Runnable {
    final MessageBatchProcessor processor;
    final IMContact contact;
    final List<Long> messages;
    final Runnable runnable;

    public BatchTask(MessageBatchProcessor processor, IMContact contact, List<Long> messages, Runnable runnable) {
        this.processor = processor;
        this.contact = contact;
        this.messages = messages;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        processor.processInBatches(messages, new ReloadBatchCallback(processor, contact, runnable));
    }
}
