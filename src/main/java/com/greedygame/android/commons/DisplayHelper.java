/*
 * Keeps the width, height and density of the Activity's display in static fields when saveMetrics
 * is called. The getters return 0 until then, and a null Activity leaves the earlier values
 * unchanged.
 */
package com.greedygame.android.commons;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the game screen's metrics for the campaign request.
 */
public class DisplayHelper {

    private static int sWidth;
    private static int sHeight;
    private static float sDensity;

    public static void saveMetrics(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        sWidth = metrics.widthPixels;
        sHeight = metrics.heightPixels;
        sDensity = metrics.density;
    }

    public static int getWidth() {
        return sWidth;
    }

    public static int getHeight() {
        return sHeight;
    }

    public static float getDensity() {
        return sDensity;
    }
}
