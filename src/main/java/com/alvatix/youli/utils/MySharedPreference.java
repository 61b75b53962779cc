/*
 * Reads and writes string values in one private preferences file named by NAME.
 */
package com.alvatix.youli.utils;

import android.content.Context;

public class MySharedPreference {

    private static final String NAME = "youli";

    public static String get(String key, String defValue, Context context) {
        // Returns defValue when the key has never been saved.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void save(String key, String value, Context context) {
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
