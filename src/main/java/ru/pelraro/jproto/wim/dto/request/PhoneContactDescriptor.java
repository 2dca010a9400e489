/*
 * Value object that pairs a contact name with a list of phones, where equality and hashing use
 * both.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Phone;

public class PhoneContactDescriptor {
    public final String name;
    public final List<Phone> phones;

    public PhoneContactDescriptor(String name, List<Phone> list) {
        this.name = name;
        // A null list becomes an empty list and any other list is copied here. So phones is never
        // null, and the caller's later changes to its list don't reach this object. Both equals
        // and hashCode rely on this.
        this.phones = list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhoneContactDescriptor)) {
            return false;
        }
        PhoneContactDescriptor phoneContactDescriptor = (PhoneContactDescriptor) obj;
        // Two null names count as equal, and a null name never matches a non-null one.
        if (this.name != null) {
            if (!this.name.equals(phoneContactDescriptor.name)) {
                return false;
            }
        } else if (phoneContactDescriptor.name != null) {
            return false;
        }
        return this.phones.equals(phoneContactDescriptor.phones);
    }

    @Override
    public int hashCode() {
        // A null name adds 0 before the multiply by 31, so it stays consistent with equals.
        int hashCode = (this.name != null ? this.name.hashCode() : 0) * 31;
        return hashCode + this.phones.hashCode();
    }

    @Override
    public String toString() {
        return "{name='" + this.name + '\'' + ", phones=" + this.phones + '}';
    }
}
