/*
 * Stores and reads SDK settings in one private preferences file, choosing the typed call by the
 * runtime type of the value or of the default.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences file "innotech_sdk". Values are String or Integer; get returns the
 * type of its default.
 */
public class SPUtils {
    private static final String FILE_NAME = "innotech_sdk";

    /**
     * Any value that is not an Integer, such as a Long or Boolean, is stored as its toString text;
     * apply writes asynchronously.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reading a key stored as the other type makes SharedPreferences throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else {
            return sp.getString(key, defaultObject.toString());
        }
    }
}
