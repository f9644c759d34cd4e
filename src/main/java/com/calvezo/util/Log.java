/*
 * Thin static front for android.util.Log. Each level passes its tag through unchanged, and a null
 * message reaches Android as the text "null". The tagless d uses the app's default tag.
 */
package com.calvezo.util;

/**
 * Logging helpers over android.util.Log with the app's tag conventions.
 */
public final class Log {
    private static final String DEFAULT_TAG = "CalveZo";
    /**
     * makeLogTag cuts class names to this many characters: a 30-character simple name keeps its
     * first 23, and shorter names stay whole.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private Log() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" before Android sees it.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void wtf(String tag, Throwable t) {
        android.util.Log.wtf(tag, t);
    }
}
