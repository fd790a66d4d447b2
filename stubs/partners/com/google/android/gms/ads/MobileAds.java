// Stand-in for the AdMob ad SDK, with only the members the SDK's mediator calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
