// Stand-in for the AdMob ad SDK, with only the members the SDK's mediator calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdLoader {

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailedToLoad(String error);
    }

    private final String mAdUnitId;
    private final Listener mListener;

    public AdLoader(Context context, String adUnitId, Listener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isInitialized()) {
                    mListener.onAdFailedToLoad("MobileAds not initialized");
                } else if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onAdFailedToLoad("invalid ad unit id");
                } else {
                    Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                    image.eraseColor(Color.GREEN);
                    mListener.onAdLoaded(new NativeAd("AdMob ad for " + mAdUnitId, image, "Install now"));
                }
            }
        });
    }
}
