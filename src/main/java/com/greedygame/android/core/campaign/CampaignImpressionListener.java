/*
 * Impression hooks that RefreshManager reports as unit-impression signals.
 */
package com.greedygame.android.core.campaign;

interface CampaignImpressionListener {

    void pathSupplied(String unitId);

    void sendRequestFromHtml();
}
