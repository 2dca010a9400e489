package ru.pelraro.events;

/** Posted when the system contacts changed. */
public class ContactsChangedEvent {
}
