package com.bratalor.orderingapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the single "bratalorPrefs" file, opened in private mode (0). One editor is
 * reused for every write.
 */
public class PreferenceStore {

    private final String prefsName = "bratalorPrefs";
    private final String userIdKey = "userID";
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public PreferenceStore(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * clear all values of store.
     */
    public void clearAll() {
        // Removes every key in the file, including the device token and login data.
        editor.clear();
        editor.commit();
    }

    /**
     * adds string to store
     **/
    public void putString(String key, String value) {
        // Each put commits synchronously, so the value is on disk when the call returns.
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * get string from store
     **/
    public String getString(String key, String defaultValue) {
        // Reading a key stored with a different type throws ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


}
