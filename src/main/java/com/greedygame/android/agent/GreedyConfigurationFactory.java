/*
 * Builds the SDK's object graph from an Activity and AdOptions. with() and adOptions() must both
 * be called before create(). create() initialises the shared VolleyMan and SDKHelper singletons
 * with the application context and saves the display metrics. It then builds CampaignManager and
 * wires it into the refresh, engagement-page and float managers.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.floatunit.FloatUnitManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.CrashReporter;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * Builds the SDK's components and joins them into a GreedyConfiguration.
 */
class GreedyConfigurationFactory {

    private Activity mActivity;
    private AdOptions mAdOptions;

    GreedyConfigurationFactory with(Activity activity) {
        mActivity = activity;
        return this;
    }

    GreedyConfigurationFactory adOptions(AdOptions adOptions) {
        mAdOptions = adOptions;
        return this;
    }

    GreedyConfiguration create() {
        // The singletons and managers get the application context; the Activity itself is used
        // only for display metrics.
        Context context = mActivity.getApplicationContext();
        // VolleyMan and SDKHelper are initialised here, before the CampaignManager builder is
        // given them below.
        VolleyMan.getInstance().init(context);
        SDKHelper sdkHelper = SDKHelper.getInstance();
        sdkHelper.init(context);
        DisplayHelper.saveMetrics(mActivity);

        CampaignManager campaignManager = new CampaignManager.Builder(context)
                .beaconManager(new BeaconManager())
                .volleyMan(VolleyMan.getInstance())
                .signalManager(SignalsManager.getInstance())
                .sdkHelper(sdkHelper)
                .adOptions(mAdOptions)
                .build();
        campaignManager.setTemplatesManager(new TemplatesManager());

        // The RefreshManager constructor registers its listeners on this campaignManager, so
        // building it is enough to attach it.
        RefreshManager refreshManager = new RefreshManager(campaignManager);
        UiiManager uiiManager = new UiiManager(context, campaignManager);
        // Takes uiiManager so a click on a float can open that unit's engagement page; uiiManager
        // must therefore be built first.
        FloatUnitManager floatUnitManager = new FloatUnitManager(campaignManager, uiiManager);
        return new GreedyConfiguration(campaignManager, sdkHelper, floatUnitManager, uiiManager,
                refreshManager, new CrashReporter(context));
    }
}
