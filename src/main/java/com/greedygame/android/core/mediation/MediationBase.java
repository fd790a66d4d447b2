/*
 * Each subclass requests an ad in loadAd and reports back through onPartnerAdLoaded or
 * onPartnerAdFailed, which turn the result into listener callbacks. On success the ad is drawn
 * into one PNG per asset of the campaign under download, each asset is pointed at its file, and a
 * GGAdView of the same ad is kept for getAdView. Subclasses may override initializeMediation and
 * destroyAd, which do nothing here.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.graphics.Bitmap;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.Campaign;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.PartnerConfig;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;

import java.io.File;
import java.util.List;

/**
 * Base of the mediators: a mediator loads an ad from its partner and hands it to
 * onPartnerAdLoaded, which draws it into the units of the campaign under download.
 */
public abstract class MediationBase {
    private static final String TAG = "MedBase";

    protected Context mContext;
    protected TemplatesManager mTemplatesManager;
    protected PartnerConfig mPartnerConfig;
    protected MediatedCampaignPreparedListener mListener;

    /**
     * Set only after every asset has been drawn, so a failed draw leaves it as it was.
     */
    private GGAdView mAdView;

    public MediationBase(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                         MediatedCampaignPreparedListener listener) {
        mContext = context;
        mTemplatesManager = templatesManager;
        mPartnerConfig = partnerConfig;
        mListener = listener;
    }

    public void initializeMediation() {

    }

    public abstract void loadAd();

    public void destroyAd() {

    }

    public GGAdView getAdView() {
        return mAdView;
    }

    protected void onPartnerAdLoaded(String title, Bitmap image, String cta) {
        Campaign campaign = CampaignManager.getInstance().getCampaignUnderDownload();
        // Found fires before any drawing, so a listener can see Found followed by Unavailable when
        // a draw fails.
        mListener.onMediatedCampaignFound();
        File campaignDir = new File(SDKHelper.getInstance().getStorageBasePath(),
                CampaignManager.UNITS_PATH_PREFIX + File.separator + campaign.getId());
        List<Asset> assets = campaign.getAssetsList();
        for (Asset asset : assets) {
            // Each file is named by its unit id; for example, unit u1 of campaign c9 goes to the
            // files dir, then UNITS_PATH_PREFIX, then c9/u1.png.
            File target = new File(campaignDir, asset.getUnitData().getId() + ".png");
            if (mTemplatesManager.draw(target, title, image, cta) == null) {
                onPartnerAdFailed("Could not draw the mediated ad for unit " + asset.getUnitData().getId());
                // The first failed draw stops the loop; assets drawn before it keep their new
                // local paths.
                return;
            }
            asset.setLocalPath(target);
        }
        mAdView = new GGAdView(mContext, title, image, cta);
        Logger.d(TAG, "Mediated ad drawn for campaign " + campaign.getId());
        mListener.onMediatedCampaignAvailable(assets);
    }

    protected void onPartnerAdFailed(String error) {
        Logger.d(TAG, "[ERROR] Mediated ad unavailable: " + error);
        mListener.onMediatedCampaignUnavailable(error);
    }
}
