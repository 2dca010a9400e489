/*
 * A hook the list calls when a cell's view is recycled.
 */
package com.cyrevia.mobile.client.list;

/**
 * A list cell that lets go of what it shows (pending loads, listeners) when it is recycled.
 */
public interface SnapListener {
    void recycle();
}
