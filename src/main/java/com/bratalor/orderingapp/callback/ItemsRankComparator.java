package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Items;

import java.util.Comparator;

/**
 * Sorts Items by ascending rank, e.g. ranks 4 and 2 give 2.
 */
public class ItemsRankComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly, so a non-Items element throws ClassCastException.
        return compareRanks((Items) o1, (Items) o2);
    }

    public int compareRanks(Items i1, Items i2) {
        return i1.getRank() - i2.getRank();
    }

}
