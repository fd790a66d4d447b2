/*
 * Chooses and starts the activity that shows a unit's engagement window, based on the active
 * campaign's fill type and mediation partner. An S2S fill wins over any partner. AdMob, Facebook
 * and MoPub each get their own activity, and every other partner falls through to the web page,
 * which also needs the unit's UII URL passed as an extra.
 */
package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.RequestConstants;

/**
 * Opens a unit's engagement window: its UII page for a basic campaign, the partner's ad for a
 * mediated one.
 */
public class UiiManager {

    private static final String TAG = "UiiMngr";
    private final Context mContext;
    private final CampaignManager mCampaignManager;

    public UiiManager(Context context, CampaignManager campaignManager) {
        mContext = context;
        mCampaignManager = campaignManager;
    }

    public void show(String unitId) {
        Asset asset = mCampaignManager.getAsset(unitId);
        // Nothing opens unless the active campaign is AVAILABLE and holds an asset for this unit;
        // the asset is fetched first because the web branch reads its unit data.
        if (mCampaignManager.getActiveState() != CampaignManager.CampaignState.AVAILABLE || asset == null) {
            Logger.d(TAG, "[ERROR] Unit " + unitId + " not in an available campaign");
            return;
        }
        Class<? extends Activity> activity;
        if (mCampaignManager.getActiveAdFillType() == RequestConstants.AdFillType.S2S) {
            activity = GGS2SActivity.class;
        } else if (mCampaignManager.getActivePartner() == RequestConstants.MediationPartner.ADMOB) {
            activity = GGAdMobActivity.class;
        } else if (mCampaignManager.getActivePartner() == RequestConstants.MediationPartner.FACEBOOK) {
            activity = GGFacebookActivity.class;
        } else if (mCampaignManager.getActivePartner() == RequestConstants.MediationPartner.MOPUB) {
            activity = GGMoPubActivity.class;
        } else {
            activity = GGWebActivity.class;
        }
        // NEW_TASK is needed because mContext need not be an Activity, and Android rejects
        // starting an activity from a non-Activity context without it.
        Intent intent = new Intent(mContext, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity == GGWebActivity.class) {
            String uiiUrl = asset.getUnitData().getUiiUrl();
            // A null or empty URL returns before startActivity, so no blank web page is opened.
            if (TextUtils.isEmpty(uiiUrl)) {
                Logger.d(TAG, "[ERROR] Unit " + unitId + " has no UII page");
                return;
            }
            intent.putExtra(GGWebActivity.EXTRA_URL, uiiUrl);
        }
        mContext.startActivity(intent);
    }
}
