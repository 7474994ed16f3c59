/*
 * Routes formatted log messages to Android's Log at five levels, each under a shared prefix tag,
 * and lets one static switch silence all of them. Every public method picks a level and a tag,
 * either a given string or the simple class name of a given object, and hands the rest to log.
 */
package com.velvabex.gametools.uitls;

import android.util.Log;

import java.util.Locale;

public final class Logger {

    private Logger() {
        // Throwing here blocks instances even when the private constructor is reached through
        // reflection.
        throw new AssertionError("");
    }

    private static final String TAG = "_[K]_";
    /**
     * Defaults to true and is global: enableLog(false) stops every level for all callers until it
     * is turned back on.
     */
    private static boolean enbale = true;

    public static void enableLog(boolean enbale) {
        Logger.enbale = enbale;
    }

    private enum LogLevel {d, v, w, e, i}

    private static void log(LogLevel level, String tag, String format, Object... args) {
        // Tags are joined, so tag "HTTP" is logged as "_[K]_HTTP".
        if (enbale) {
            try {
                // Formatting uses a fixed locale so the text does not change with the device's
                // locale; a null format or one that does not fit its arguments throws here and is
                // caught below, so logging never throws into the caller.
                String prefix = String.format(Locale.CHINA, format, args);
                switch (level) {
                    case d:
                        Log.d(TAG + tag, prefix);
                        break;
                    case v:
                        Log.v(TAG + tag, prefix);
                        break;
                    case w:
                        Log.w(TAG + tag, prefix);
                        break;
                    case e:
                        Log.e(TAG + tag, prefix);
                        break;
                    case i:
                        Log.i(TAG + tag, prefix);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void v(String tag, String format, Object... args) {
        log(LogLevel.v, tag, format, args);
    }

    /**
     * obj must not be null, because its class name is read before log and its catch are reached.
     */
    public static void v(Object obj, String format, Object... args) {
        log(LogLevel.v, obj.getClass().getSimpleName(), format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(LogLevel.w, tag, format, args);
    }

    public static void w(Object obj, String format, Object... args) {
        log(LogLevel.w, obj.getClass().getSimpleName(), format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(LogLevel.e, tag, format, args);
    }

    public static void e(Object obj, String format, Object... args) {
        log(LogLevel.e, obj.getClass().getSimpleName(), format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(LogLevel.d, tag, format, args);
    }

    public static void d(Object obj, String format, Object... args) {
        log(LogLevel.d, obj.getClass().getSimpleName(), format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(LogLevel.i, tag, format, args);
    }

    public static void i(Object obj, String format, Object... args) {
        log(LogLevel.i, obj.getClass().getSimpleName(), format, args);
    }

}
