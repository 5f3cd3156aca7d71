/*
 * Wraps the private "share_data" SharedPreferences file with typed access. getParam picks the
 * getter from the type of the default, and saveParam picks the putter from the value. A key must
 * therefore be read with a default of the same type it was saved with. getInstance makes a new
 * wrapper each time, but Android returns the same SharedPreferences object per file name, so all
 * wrappers see the same data.
 */
package com.lorroto;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static final String FILE_NAME = "share_data";
    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        return new PreferencesUtil(context);
    }

    /** Reads key with the type of defaultObject. */
    public Object getParam(String key, Object defaultObject) {
        // getParam("id", 0) reads an int. If "id" had been saved as a String, getInt would throw
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or a Double or any other type, returns null without reading.
        return null;
    }

    /** Saves value with its own type; other types as their toString. */
    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double 1.5 is stored as "1.5" and must be read back with a String default. Storing
            // null is the same as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getParam already sees the new value.
        editor.apply();
    }
}
