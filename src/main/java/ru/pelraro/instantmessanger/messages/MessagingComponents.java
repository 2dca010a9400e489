/*
 * Builds the message layer's objects and publishes them through AppComponents. One MessageCache is
 * shared by the repository, the sender, the batch processor and its dispatcher. The repository and
 * the sender hold each other, so every object is made first and then linked by field assignment.
 */
package ru.pelraro.instantmessanger.messages;

import com.cyrevia.mobile.client.chatlist.ChatList;
import com.cyrevia.mobile.controller.MessageListPool;
import com.cyrevia.mobile.controller.message.MessageCache;
import com.cyrevia.mobile.controller.message.MessageDebugTracker;
import com.cyrevia.mobile.controller.message.MessageDispatcher;
import com.cyrevia.mobile.controller.message.MessageSender;
import com.cyrevia.mobile.ui.sharing.SharedMessageView;

import ru.pelraro.components.AppComponents;

/**
 * Makes the message layer and joins its parts: App.onCreate calls init once.
 */
public final class MessagingComponents {
    private MessagingComponents() {
    }

    /**
     * Each call makes a fresh set of objects. A second call would replace what AppComponents
     * holds, while anything that kept the earlier objects would keep using them.
     */
    public static void init() {
        MessageCache cache = new MessageCache();
        MessageRepository repository = new MessageRepository();
        MessageSender sender = new MessageSender();
        repository.listPool = new MessageListPool();
        repository.messageSender = sender;
        repository.sharedMessageView = new SharedMessageView();
        repository.messageQuery = new MessageQuery();
        repository.messageCache = cache;
        repository.chatList = new ChatList();
        repository.debugTracker = new MessageDebugTracker();
        sender.messageRepository = repository;
        sender.messageCache = cache;

        MessageBatchProcessor batchProcessor = new MessageBatchProcessor();
        batchProcessor.messageSender = sender;
        batchProcessor.messageRepository = repository;
        batchProcessor.messageCache = cache;
        batchProcessor.messageDispatcher = new MessageDispatcher(cache);

        // Publishing comes last, after every field is set, so code that reads AppComponents gets
        // fully linked objects.
        AppComponents.messageStore = cache;
        AppComponents.messageSender = sender;
        AppComponents.messageRepository = repository;
        AppComponents.messageBatchProcessor = batchProcessor;
    }
}
