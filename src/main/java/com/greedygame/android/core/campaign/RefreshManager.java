/*
 * Records when the last campaign request started, through the prepared listener it registers on
 * CampaignManager. It allows a refresh only once MIN_REFRESH_INTERVAL_MS of elapsedRealtime has
 * passed since then. It also turns impression callbacks into unit-impression signals.
 */
package com.greedygame.android.core.campaign;

import android.os.SystemClock;

import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * Lets a campaign refresh start only once MIN_REFRESH_INTERVAL_MS has passed since the last
 * campaign request, and reports the impressions of the active campaign's units.
 */
public class RefreshManager implements CampaignImpressionListener {

    public static final long MIN_REFRESH_INTERVAL_MS = 60 * 1000;
    /**
     * 0 until the first request, so canRefresh is true as soon as elapsedRealtime passes one
     * minute.
     */
    private long mLastRequestTime;

    public RefreshManager(CampaignManager campaignManager) {
        campaignManager.setSdkOnPreparedListener(new SdkOnPreparedListener() {
            // A campaign request is starting.
            @Override
            public void onPrepared() {
                mLastRequestTime = SystemClock.elapsedRealtime();
            }
        });
        campaignManager.setCampaignPathListener(this);
    }

    /**
     * For a request at 100000 ms, this is false at 159999 ms and true at 160000 ms.
     */
    public boolean canRefresh() {
        return SystemClock.elapsedRealtime() - mLastRequestTime >= MIN_REFRESH_INTERVAL_MS;
    }

    @Override
    public void pathSupplied(String unitId) {
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_UNIT_IMPRESSION,
                new SignalData("unit_id", SignalValue.create(unitId)));
    }

    @Override
    public void sendRequestFromHtml() {
        // Sends the same signal as pathSupplied, but without any unit id data.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_UNIT_IMPRESSION);
    }

    public interface SdkOnPreparedListener {
        void onPrepared();
    }
}
