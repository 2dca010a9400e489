package com.cyrevia.mobile.client.chat;

/**
 * Marks list row views that get a divider from DividerDecoration.
 */
public interface DividedItemView {
}
