package ru.pelraro.instantmessanger.contacts;

/** Manager of the contacts, made on the storage thread at start-up. */
public class ContactManager {
}
