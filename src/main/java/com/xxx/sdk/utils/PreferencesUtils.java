/*
 * Thin static wrappers that store and read single typed values in one app-private
 * SharedPreferences file named by configFileName. Each call looks the file up again, and each put
 * commits synchronously before returning.
 */
package com.xxx.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private final static String configFileName = "xxx_config";
    
	public static void put(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        // commit blocks until the write is on disk; its boolean result is ignored.
        pref.edit().putString(key, value).commit();
    }
	
	public static void put(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).commit();
    }
	
	/**
	 * The boolean and int setters return the preferences instance so callers can read back at
	 * once.
	 */
	public static SharedPreferences put(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
        return pref;
	}
	
	public static SharedPreferences put(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
        return pref;
	}
	
	/**
	 * Getters return defaultValue when the key is absent; reading a key stored under another type
	 * throws ClassCastException.
	 */
	public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }
	
	public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }
	
	public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }
	
	/**
	 * The primitive result is boxed into a Boolean.
	 */
	public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }
}
