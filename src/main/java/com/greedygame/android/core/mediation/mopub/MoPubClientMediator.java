/*
 * Requests one native ad for the configured ad unit through MoPubNative and passes its title,
 * image and call to action to the base class. The loaded ad is held until destroyAd releases it
 * and clears the field.
 */
package com.greedygame.android.core.mediation.mopub;

import android.content.Context;

import com.greedygame.android.core.campaign.PartnerConfig;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;

/**
 * Loads a native ad from MoPub.
 */
public class MoPubClientMediator extends MediationBase {

    private NativeAd mNativeAd;

    public MoPubClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                               MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void loadAd() {
        MoPubNative moPubNative = new MoPubNative(mContext, mPartnerConfig.getAdUnitId(), new MoPubNative.Listener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // Kept before drawing, so destroyAd can release it even when drawing fails.
                mNativeAd = nativeAd;
                onPartnerAdLoaded(nativeAd.getTitle(), nativeAd.getImage(), nativeAd.getCallToAction());
            }

            @Override
            public void onNativeFail(String error) {
                onPartnerAdFailed(error);
            }
        });
        // The MoPubNative object is local; only the loaded ad outlives this call.
        moPubNative.makeRequest();
    }

    @Override
    public void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
