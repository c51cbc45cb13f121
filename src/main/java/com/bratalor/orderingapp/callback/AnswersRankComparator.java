package com.bratalor.orderingapp.callback;

import com.bratalor.orderingapp.model.Answers;

import java.util.Comparator;

/**
 * Sorts Answers by ascending rank, e.g. ranks 1 and 3 give -2.
 */
public class AnswersRankComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts blindly, so a non-Answers element throws ClassCastException.
        return compareRanks((Answers) o1, (Answers) o2);
    }

    public int compareRanks(Answers a1, Answers a2) {
        return a1.getRank() - a2.getRank();
    }

}
