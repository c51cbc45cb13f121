/*
 * Orders Questions by ascending rank, so sorting with it puts the lowest rank first.
 */
package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Questions;

import java.util.Comparator;

public class QuestionsRankComparator implements Comparator<Questions> {

    @Override
    public int compare(Questions q1, Questions q2) {
        return q1.getRank() - q2.getRank();
    }

}
