/*
 * Orders Menus by ascending rank, so sorting puts the lowest rank first.
 */
package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Menus;

import java.util.Comparator;

public class MenusRankComparator implements Comparator<Menus> {

    @Override
    public int compare(Menus m1, Menus m2) {
        return m1.getRank() - m2.getRank();
    }

}
