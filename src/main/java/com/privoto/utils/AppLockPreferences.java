/*
 * Int settings kept in the private "app_lock_preferences" store, reached through static getter and
 * setter pairs that reopen the store by name on every call via prefs(). All setters share put, so
 * a pair's setter and getter meet only through the key the caller passes. Nothing ties a key to
 * one pair, and the Alt pairs act exactly like the plain pair with the same default. A value
 * stored through one pair reads back the same through any other.
 */
package com.privoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

// The digit in a getter's name is the value it returns for a key never stored.
public class AppLockPreferences {
    private static final String PREFS_NAME = "app_lock_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a get
     * right after sees the new value, while a failed disk write is never reported to the caller.
     */
    private static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getIntPrefDefault0(Context context, String key) { return prefs(context).getInt(key, 0); }
    public static void setIntPref0(Context context, String key, int value) { put(context, key, value); }

    public static int getIntPrefDefault0Alt(Context context, String key) { return prefs(context).getInt(key, 0); }
    public static void setIntPref0Alt(Context context, String key, int value) { put(context, key, value); }

    public static int getIntPrefDefault1(Context context, String key) { return prefs(context).getInt(key, 1); }
    public static void setIntPref1(Context context, String key, int value) { put(context, key, value); }

    public static int getIntPrefDefault2(Context context, String key) { return prefs(context).getInt(key, 2); }
    public static void setIntPref2(Context context, String key, int value) { put(context, key, value); }

    public static int getIntPrefDefault3(Context context, String key) { return prefs(context).getInt(key, 3); }
    public static void setIntPref3(Context context, String key, int value) { put(context, key, value); }

    public static int getIntPrefDefault3Alt(Context context, String key) { return prefs(context).getInt(key, 3); }
    public static void setIntPref3Alt(Context context, String key, int value) { put(context, key, value); }
}
