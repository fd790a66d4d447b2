// Stand-in for the Facebook ad SDK, with only the members the SDK's mediator calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NativeAd {

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd);

        void onError(NativeAd nativeAd, String error);
    }

    private final String mPlacementId;
    private Listener mListener;
    private String mHeadline;
    private Bitmap mImage;
    private String mCallToAction;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(Listener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is called back once the ad is destroyed.
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onError(NativeAd.this, "invalid placement id");
                } else {
                    mHeadline = "Facebook ad for " + mPlacementId;
                    mImage = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                    mImage.eraseColor(Color.BLUE);
                    mCallToAction = "Learn more";
                    mListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdHeadline() {
        return mHeadline;
    }

    public Bitmap getAdImage() {
        return mImage;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public void destroy() {
        mListener = null;
        mHeadline = null;
        mImage = null;
        mCallToAction = null;
    }
}
