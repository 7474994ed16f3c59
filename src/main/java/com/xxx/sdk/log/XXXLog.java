/*
 * Static wrappers over android.util.Log with a caller-chosen tag; the three-argument e also logs
 * the throwable's stack trace.
 */
package com.xxx.sdk.log;

import android.util.Log;

/**
 * Log output of the XXX SDK over android.util.Log. The one-argument d uses the tag "XXXSDK".
 */
public class XXXLog {
    private static final String TAG = "XXXSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
