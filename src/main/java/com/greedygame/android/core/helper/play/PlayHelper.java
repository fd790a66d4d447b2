/*
 * Reports whether Google Play services is installed with a version code of at least
 * MIN_PLAY_SERVICES_VERSION; when the package is absent, getPackageInfo throws
 * NameNotFoundException and the answer is false.
 */
package com.greedygame.android.core.helper.play;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device has Play services recent enough for AdMob mediation.
 */
public class PlayHelper {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int MIN_PLAY_SERVICES_VERSION = 11020000;

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0).versionCode
                    >= MIN_PLAY_SERVICES_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
