/*
 * Loads one native ad for the configured placement through the Facebook SDK and passes its
 * headline, image and call to action to the base class. destroyAd releases the held ad and clears
 * the field, so a second call does nothing.
 */
package com.greedygame.android.core.mediation.facebook;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.greedygame.android.core.campaign.PartnerConfig;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;

/**
 * Loads a native ad from Facebook.
 */
public class FacebookClientMediator extends MediationBase {

    private NativeAd mNativeAd;

    public FacebookClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                                  MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void loadAd() {
        // The Facebook ad object loads itself, so it is kept from the start.
        mNativeAd = new NativeAd(mContext, mPartnerConfig.getAdUnitId());
        // The listener is attached before loadAd so a fast load or error is still delivered to it.
        mNativeAd.setAdListener(new NativeAd.Listener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                onPartnerAdLoaded(nativeAd.getAdHeadline(), nativeAd.getAdImage(), nativeAd.getAdCallToAction());
            }

            @Override
            public void onError(NativeAd nativeAd, String error) {
                onPartnerAdFailed(error);
            }
        });
        mNativeAd.loadAd();
    }

    @Override
    public void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
