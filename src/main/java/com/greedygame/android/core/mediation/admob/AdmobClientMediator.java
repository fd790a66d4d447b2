/*
 * Loads one native ad for the configured ad unit through AdLoader and passes its headline, image
 * and call to action to the base class. The ad object is held so destroyAd can release it;
 * destroyAd then clears the field, so a second call does nothing.
 */
package com.greedygame.android.core.mediation.admob;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeAd;
import com.greedygame.android.core.campaign.PartnerConfig;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;

/**
 * Loads a native ad from AdMob.
 */
public class AdmobClientMediator extends MediationBase {

    private NativeAd mNativeAd;

    public AdmobClientMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                               MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void initializeMediation() {
        // Sets up the Mobile Ads SDK with the context; the other client mediators leave
        // initializeMediation empty.
        MobileAds.initialize(mContext);
    }

    @Override
    public void loadAd() {
        AdLoader adLoader = new AdLoader(mContext, mPartnerConfig.getAdUnitId(), new AdLoader.Listener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Stored before drawing, so destroyAd can release it even if drawing then fails.
                mNativeAd = nativeAd;
                onPartnerAdLoaded(nativeAd.getHeadline(), nativeAd.getImage(), nativeAd.getCallToAction());
            }

            @Override
            public void onAdFailedToLoad(String error) {
                onPartnerAdFailed(error);
            }
        });
        adLoader.loadAd();
    }

    @Override
    public void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
