/*
 * The calls a game makes on the SDK: init, showing and removing float units and engagement pages
 * by unit id, reading unit paths, campaign availability, state listeners, refresh and crash
 * reports.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

/**
 * The calls a game makes on the SDK.
 */
public interface GreedyGameProxy {

    Activity getActivity();

    void init();

    void showFloat(Activity activity, String unitID);

    void removeFloat(String unitID);

    void removeAllFloat();

    void showUII(String unitId);

    String getPath(String unitID);

    String getSDKVersion();

    boolean isCampaignAvailable();

    void setCampaignStateListener(CampaignStateListener campaignStateListener);

    void removeCampaignStateListener(CampaignStateListener campaignStateListener);

    void startEventRefresh();

    void sendCrash(Throwable throwable, boolean isFatal);

    void sendCrash(String message, boolean isFatal);
}
