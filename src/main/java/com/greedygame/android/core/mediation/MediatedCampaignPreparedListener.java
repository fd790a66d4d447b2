package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.Asset;

import java.util.List;

/**
 * Callbacks from a mediator while it prepares a mediated campaign.
 */
public interface MediatedCampaignPreparedListener {
    void onMediatedCampaignFound();

    void onMediatedCampaignUnavailable(String error);

    void onMediatedCampaignAvailable(List<Asset> alteredAssetList);

    void onMediatedCampaignProgress(int averageWaitingTime);
}
