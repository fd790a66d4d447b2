// Stand-in for the MoPub ad SDK, with only the members the SDK's mediator calls.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubNative {

    public interface Listener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(String error);
    }

    private final String mAdUnitId;
    private final Listener mListener;

    public MoPubNative(Context context, String adUnitId, Listener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onNativeFail("invalid ad unit id");
                } else {
                    Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                    image.eraseColor(Color.RED);
                    mListener.onNativeLoad(new NativeAd("MoPub ad for " + mAdUnitId, image, "Play now"));
                }
            }
        });
    }
}
