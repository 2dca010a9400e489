/*
 * Passes a message to a Target. The default target, built around the given cache, has the cache
 * notify the observers of the message's contact.
 */
package com.cyrevia.mobile.controller.message;

import ru.pelraro.instantmessanger.IMMessage;

/**
 * Hands a new or changed message to whoever shows it.
 */
public class MessageDispatcher {
    public interface Target {
        void onMessage(IMMessage message);
    }

    /** By default a change is announced to the views of the message's contact. */
    public Target defaultTarget;

    public MessageDispatcher(final MessageCache cache) {
        defaultTarget = new Target() {
            @Override
            public void onMessage(IMMessage message) {
                cache.notifyChanged(message.getContact());
            }
        };
    }

    /**
     * Runs the target on the calling thread, with no queueing.
     */
    public void dispatch(IMMessage message, Target target) {
        target.onMessage(message);
    }
}
