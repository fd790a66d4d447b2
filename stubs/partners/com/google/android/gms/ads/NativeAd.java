// Stand-in for the AdMob ad SDK, with only the members the SDK's mediator calls.
package com.google.android.gms.ads;

import android.graphics.Bitmap;

public class NativeAd {

    private String mHeadline;
    private Bitmap mImage;
    private String mCallToAction;

    NativeAd(String headline, Bitmap image, String callToAction) {
        mHeadline = headline;
        mImage = image;
        mCallToAction = callToAction;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void destroy() {
        mHeadline = null;
        mImage = null;
        mCallToAction = null;
    }
}
