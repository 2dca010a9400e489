/*
 * Each constant's bit is 1 shifted by its ordinal, so reordering constants changes their bits.
 */
package ru.pelraro.instantmessanger.icq;

/**
 * Marks kept per profile; each is one bit of ICQProfile's flags.
 */
public enum ProfileFlag {
    FB_CONTACTS_IMPORTED, SYNC_ENABLED;

    public int bit() {
        return 1 << ordinal();
    }
}
