package com.greedygame.android.core.campaign;

/**
 * What the game hears of the campaign's life.
 */
public interface CampaignStateListener {

    void onFound();

    void onAvailable(String campaignId);

    void onUnavailable();

    void onError(String error);
}
