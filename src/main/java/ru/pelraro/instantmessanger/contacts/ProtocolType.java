/*
 * The constants carry no data; callers compare them by identity.
 */
package ru.pelraro.instantmessanger.contacts;

/**
 * The network a contact belongs to.
 */
public enum ProtocolType {
    ICQ, FACEBOOK, ODNOKLASSNIKI, GOOGLE_TALK
}
