package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Questions;

import java.util.Comparator;

/**
 * Sorts Questions by ascending rank, e.g. ranks 2 and 5 give -3.
 */
public class QuestionsRankComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly, so a non-Questions element throws ClassCastException.
        return compareRanks((Questions) o1, (Questions) o2);
    }

    public int compareRanks(Questions q1, Questions q2) {
        return q1.getRank() - q2.getRank();
    }

}
