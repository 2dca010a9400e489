/*
 * Lets a list bind any holder object to a cell; the cell decides how to show it.
 */
package com.cyrevia.mobile.client.list;

/**
 * A list cell that shows the item holder it is bound to.
 */
public interface SnapViewCallback {
    void bind(Object holder);
}
