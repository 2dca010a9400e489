/*
 * Lets code reach the contact behind a row without knowing its type.
 */
package ru.pelraro.instantmessanger.flat;

import ru.pelraro.instantmessanger.contacts.IMContact;

/**
 * A row that stands for one contact.
 */
public interface ContactRowItem {
    IMContact getContact();
}
