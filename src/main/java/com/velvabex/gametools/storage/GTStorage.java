/*
 * Static wrappers over one app-private SharedPreferences file named "GTStorage". Each setter opens
 * an editor, writes one key and applies it; each getter returns its default when the key is
 * absent. The overload is picked by the Java type of the value or default.
 */
package com.velvabex.gametools.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key-value storage kept in the app's SharedPreferences, so values survive a restart. init must
 * run first (GTCore.autoInit does it at process start).
 */
public final class GTStorage {
    private static SharedPreferences PREFERENCES;

    private GTStorage() {
        // Static-only: the constructor throws, so even a reflective call cannot create an
        // instance.
        throw new AssertionError("");
    }

    public static void init(Application application) {
        // Every other method dereferences PREFERENCES, so before init they throw
        // NullPointerException; a second init gets the same preferences back.
        PREFERENCES = application.getSharedPreferences("GTStorage", Context.MODE_PRIVATE);
    }

    public static void setStorage(String name, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        PREFERENCES.edit().putBoolean(name, value).apply();
    }

    public static boolean getStorage(String name, boolean defaultValue) {
        return PREFERENCES.getBoolean(name, defaultValue);
    }

    public static void setStorage(String name, String value) {
        PREFERENCES.edit().putString(name, value).apply();
    }

    public static String getStorage(String name, String defaultValue) {
        return PREFERENCES.getString(name, defaultValue);
    }

    public static void setStorage(String name, int value) {
        PREFERENCES.edit().putInt(name, value).apply();
    }

    public static int getStorage(String name, int defaultValue) {
        // A key must be read with the type it was stored with: after setStorage("k", 1.5f),
        // getStorage("k", 0) picks this int overload and throws ClassCastException.
        return PREFERENCES.getInt(name, defaultValue);
    }

    public static void setStorage(String name, float value) {
        PREFERENCES.edit().putFloat(name, value).apply();
    }

    public static float getStorage(String name, float defaultValue) {
        return PREFERENCES.getFloat(name, defaultValue);
    }

    public static void setStorage(String name, long value) {
        PREFERENCES.edit().putLong(name, value).apply();
    }

    public static long getStorage(String name, long defaultValue) {
        return PREFERENCES.getLong(name, defaultValue);
    }

    public static void setStorage(String name, Set<String> value) {
        PREFERENCES.edit().putStringSet(name, value).apply();
    }

    public static Set<String> getStorage(String name, Set<String> defaultValue) {
        return PREFERENCES.getStringSet(name, defaultValue);
    }

    public static boolean containsKey(String name) {
        return PREFERENCES.contains(name);
    }

    public static void remove(String name) {
        PREFERENCES.edit().remove(name).apply();
    }
}
