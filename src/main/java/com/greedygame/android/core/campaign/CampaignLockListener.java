package com.greedygame.android.core.campaign;

/**
 * Taken while a unit of the active campaign is on screen, so the campaign is not replaced under it.
 */
public interface CampaignLockListener {

    void onLock();

    void onUnLock();
}
