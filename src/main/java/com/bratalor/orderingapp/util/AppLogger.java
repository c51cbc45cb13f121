/*
 * Thin wrappers over android.util.Log for debug, verbose and error levels.
 */
package com.bratalor.orderingapp.util;

import android.util.Log;

import com.bratalor.orderingapp.BratalorApplication;

/**
 * All output uses the tag "log_tag" and appears only while BratalorApplication.enabled is true.
 */
public class AppLogger {



    public static void debug(String log) {
        if (BratalorApplication.enabled) {
            Log.d("log_tag", log);
        }
    }

    public static void verbose(String log) {
        if(BratalorApplication.enabled) {
            Log.v("log_tag", log);
        }
    }

    /**
     * Passing the exception logs its stack trace together with the message.
     */
    public static void error(String message, Exception exception) {
        if(BratalorApplication.enabled) {
            Log.e("log_tag", message, exception);
        }
    }

    public static void error(String message) {
        if(BratalorApplication.enabled) {
            Log.e("log_tag", message);
        }
    }


}
