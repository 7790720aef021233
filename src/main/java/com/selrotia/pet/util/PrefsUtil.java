/*
 * Thin static wrappers that read and write typed values in one private SharedPreferences file,
 * looked up anew from the given Context on every call.
 */
package com.selrotia.pet.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session, kept in the "pet" preferences file. A missing string reads as "".
 */
public class PrefsUtil {

    /**
     * MODE_PRIVATE keeps the file to this app, and every getter and setter goes through this
     * lookup by the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pet", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        // An absent key reads as false here, and as 0 in getInt and getLong.
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
