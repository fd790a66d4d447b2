package com.greedygame.android.core.debugwindow;

import com.greedygame.android.commons.utilities.Logger;

/**
 * The SDK's debug trail of campaign events.
 */
public class DebugWindow {

    private static final String TAG = "DbgWin";

    public static void log(String message) {
        Logger.d(TAG, message);
    }
}
