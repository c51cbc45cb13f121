/*
 * One-method callback with no arguments, for reporting that some work has finished.
 */
package com.bratalor.orderingapp.callback;

public interface DoneCallback {
    public void onDone();
}
