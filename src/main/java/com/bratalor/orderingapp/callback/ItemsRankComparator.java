/*
 * Orders Items by ascending rank, so sorting puts the lowest rank first.
 */
package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Items;

import java.util.Comparator;

public class ItemsRankComparator implements Comparator<Items> {

    @Override
    public int compare(Items i1, Items i2) {
        return i1.getRank() - i2.getRank();
    }

}
