/*
 * Holds one of each SDK component that GreedyConfigurationFactory builds and hands them out
 * through getters. Only the crash reporter is static, so getCrashReporter() works without an
 * instance and returns null until the first configuration is constructed.
 */
package com.greedygame.android.agent;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.floatunit.FloatUnitManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.reporting.crash.CrashReporter;

/**
 * The SDK's components as GreedyConfigurationFactory joined them.
 */
public class GreedyConfiguration {

    /**
     * Static, so each new configuration overwrites it, and every caller sees the reporter of the
     * most recent configuration.
     */
    private static CrashReporter sCrashReporter;
    private final CampaignManager mCampaignManager;
    private final SDKHelper mSDKHelper;
    private final FloatUnitManager mFloatUnitManager;
    private final UiiManager mUiiManager;
    private final RefreshManager mRefreshManager;

    /**
     * Package-private, so only code in the agent package, such as the factory, can build one.
     */
    GreedyConfiguration(CampaignManager campaignManager, SDKHelper sdkHelper, FloatUnitManager floatUnitManager,
                        UiiManager uiiManager, RefreshManager refreshManager, CrashReporter crashReporter) {
        mCampaignManager = campaignManager;
        mSDKHelper = sdkHelper;
        mFloatUnitManager = floatUnitManager;
        mUiiManager = uiiManager;
        mRefreshManager = refreshManager;
        sCrashReporter = crashReporter;
    }

    public static CrashReporter getCrashReporter() {
        return sCrashReporter;
    }

    public CampaignManager getCampaignManager() {
        return mCampaignManager;
    }

    public SDKHelper getSDKHelper() {
        return mSDKHelper;
    }

    public FloatUnitManager getFloatUnitManager() {
        return mFloatUnitManager;
    }

    public UiiManager getUiiManager() {
        return mUiiManager;
    }

    public RefreshManager getRefreshManager() {
        return mRefreshManager;
    }
}
