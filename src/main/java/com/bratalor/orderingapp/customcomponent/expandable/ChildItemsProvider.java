/*
 * Declares the one method through which a group row hands out its list of child rows.
 */
package com.bratalor.orderingapp.customcomponent.expandable;

import java.util.List;

/**
 * A group row of an expandable list that hands out its child rows, e.g. a menu section and its items.
 */
public interface ChildItemsProvider<T> {

    List<T> getChildItems();
}
