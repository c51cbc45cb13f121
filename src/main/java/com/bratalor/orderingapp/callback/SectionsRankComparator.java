/*
 * Orders Sections by ascending rank, so sorting with it puts the lowest rank first.
 */
package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Sections;

import java.util.Comparator;

public class SectionsRankComparator implements Comparator<Sections> {

    @Override
    public int compare(Sections s1, Sections s2) {
        return s1.getRank() - s2.getRank();
    }

}
