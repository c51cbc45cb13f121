package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Menus;

import java.util.Comparator;

/**
 * Sorts Menus by ascending rank, e.g. ranks 1 and 1 give 0.
 */
public class MenusRankComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly, so a non-Menus element throws ClassCastException.
        return compareRanks((Menus) o1, (Menus) o2);
    }

    public int compareRanks(Menus m1, Menus m2) {
        return m1.getRank() - m2.getRank();
    }

}
