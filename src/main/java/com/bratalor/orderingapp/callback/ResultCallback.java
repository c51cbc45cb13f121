/*
 * One-method callback that hands a single string result back to whoever registered it.
 */
package com.bratalor.orderingapp.callback;

public interface ResultCallback {
    public void onResult(String result);
}
