/*
 * Compares by value. For example, new Size(128, 96) equals another 128x96 size, hashes to
 * 31*128+96 = 4064, and prints as "128x96".
 */
package ru.pelraro.instantmessanger.dao.persist.store;

/** A sticker's size in pixels. */
public class Size {
    public int w;
    public int h;

    public Size(int w, int h) {
        this.w = w;
        this.h = h;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).w == w && ((Size) o).h == h;
    }

    @Override
    public int hashCode() {
        return 31 * w + h;
    }

    @Override
    public String toString() {
        return w + "x" + h;
    }
}
