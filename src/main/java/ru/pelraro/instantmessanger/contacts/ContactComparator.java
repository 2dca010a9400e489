/*
 * Orders contacts for display by a chain of tie-breakers: an id without a leading "+" comes before
 * one with it, then a name starting with a letter, then the name ignoring case, and last the id
 * ignoring case.
 */
package ru.pelraro.instantmessanger.contacts;

import java.util.Comparator;

public final class ContactComparator implements Comparator<IMContact> {
    public static int compareContacts(String aName, String aId, String aOtherName, String aOtherId) {
        // Booleans.compare puts false before true, so "alice" against "+7900" gives a negative
        // result and the "+" id sorts last.
        int res = com.google.common.primitives.Booleans.compare(aId.startsWith("+"), aOtherId.startsWith("+"));
        if (res == 0) {
            // Both names must be non-empty, since charAt(0) on an empty string throws.
            final char x = aName.charAt(0);
            final char y = aOtherName.charAt(0);
            final boolean xIsAlpha = Character.isLetter(x);
            final boolean yIsAlpha = Character.isLetter(y);
            if (xIsAlpha && !yIsAlpha) {
                res = -1;
            } else if (!xIsAlpha && yIsAlpha) {
                res = 1;
            } else {
                res = 0;
            }
            if (res == 0) {
                res = aName.compareToIgnoreCase(aOtherName);
                if (res == 0) {
                    res = aId.compareToIgnoreCase(aOtherId);
                }
            }
        }
        return res;
    }

    @Override
    public final int compare(IMContact aLhs, IMContact aRhs) {
        return compareContacts(aLhs.getName(), aLhs.getContactId(), aRhs.getName(), aRhs.getContactId());
    }
}
