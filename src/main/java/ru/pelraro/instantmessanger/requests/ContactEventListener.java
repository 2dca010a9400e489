/*
 * Base class a caller extends to hear how a contact request ended; both methods must be
 * implemented.
 */
package ru.pelraro.instantmessanger.requests;

/**
 * The outcome of a contact request, on the UI thread: onContactsUpdated with the reply when the
 * contacts were updated, onFinished when the request ended without them.
 */
public abstract class ContactEventListener {
    public abstract void onFinished();

    public abstract void onContactsUpdated(Object data);
}
