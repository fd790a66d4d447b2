package com.greedygame.android.core.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;

/**
 * Shows the ad view of the active mediated campaign, or closes when there is none.
 */
public abstract class MediatedAdActivity extends Activity {
    private static final String TAG = "MedAdAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GGAdView adView = CampaignManager.getInstance().getMediatedAdView();
        if (adView == null) {
            Logger.d(TAG, "[ERROR] No mediated ad view to show");
            finish();
            return;
        }
        // The view may still be attached to an activity that showed it before.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        setContentView(adView);
    }
}
