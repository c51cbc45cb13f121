/*
 * Orders Answers by ascending rank, so sorting with it puts the lowest rank first.
 */
package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Answers;

import java.util.Comparator;

public class AnswersRankComparator implements Comparator<Answers> {

    @Override
    public int compare(Answers a1, Answers a2) {
        return a1.getRank() - a2.getRank();
    }

}
