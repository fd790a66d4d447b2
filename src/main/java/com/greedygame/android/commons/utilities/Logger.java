/*
 * Wraps android.util.Log. Info and error lines always log; debug lines log only while the static
 * DEBUG flag is true.
 */
package com.greedygame.android.commons.utilities;

import android.util.Log;

public class Logger {

    /**
     * Debug lines are logged only when this is set.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
