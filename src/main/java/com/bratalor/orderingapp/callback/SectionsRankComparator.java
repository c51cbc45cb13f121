package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Sections;

import java.util.Comparator;

/**
 * Sorts Sections by ascending rank, e.g. ranks 3 and 1 give 2.
 */
public class SectionsRankComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly, so a non-Sections element throws ClassCastException.
        return compareRanks((Sections) o1, (Sections) o2);
    }

    public int compareRanks(Sections s1, Sections s2) {
        return s1.getRank() - s2.getRank();
    }

}
