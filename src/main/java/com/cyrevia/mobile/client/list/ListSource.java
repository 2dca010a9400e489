/*
 * Combines ItemsProvider and DataSource into one type with no members of its own.
 */
package com.cyrevia.mobile.client.list;

public interface ListSource<Item> extends ItemsProvider<Item>, DataSource<Item> {

}
