/*
 * A mask entry of the server's list: its name and preview image path, plus the archive fields it
 * inherits. Equality and hashing use only the name, so two masks with the same name count as one
 * in sets and maps, whatever their other fields hold.
 */
package com.cyrevia.mobile.masks;

/**
 * One face mask of the list. Masks are told apart by name, which also names their directory.
 */
public class Mask extends ResourceModel {
    public String name;
    /** Preview image path under the answer's base_url. */
    public String image;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Mask)) {
            return false;
        }
        Mask other = (Mask) o;
        // Two masks with null names are equal.
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // It hashes the same field that equals compares, so equal masks always share a hash.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "Mask{" + name + "}";
    }
}
