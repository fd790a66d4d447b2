// Stand-in for the MoPub ad SDK, with only the members the SDK's mediator calls.
package com.mopub.nativeads;

import android.graphics.Bitmap;

public class NativeAd {

    private String mTitle;
    private Bitmap mImage;
    private String mCallToAction;

    NativeAd(String title, Bitmap image, String callToAction) {
        mTitle = title;
        mImage = image;
        mCallToAction = callToAction;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void destroy() {
        mTitle = null;
        mImage = null;
        mCallToAction = null;
    }
}
