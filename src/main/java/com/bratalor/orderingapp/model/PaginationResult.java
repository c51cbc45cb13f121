/*
 * Holds the total and current page numbers as ints and the next and previous pages as strings; the
 * fields are package-private, so code in the same package can set them.
 */
package com.bratalor.orderingapp.model;

public class PaginationResult {

    int totalPage ;
    int currentPage ;
    String nextPage ;
    String previousPage ;

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getPreviousPage() {
        return previousPage;
    }
}
