/*
 * Puts the downloaded creative of a float unit in an ImageView over the Activity's content view,
 * only while the active campaign is AVAILABLE and the unit's type is float. A click sends a click
 * signal and opens the unit's engagement page through UiiManager. Shown views are kept by unit id.
 * Each add calls CampaignManager.onLock and each remove calls onUnLock, so there is one lock per
 * float on screen.
 */
package com.greedygame.android.core.campaign.floatunit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.UnitData;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows float units of the active campaign over the game's Activity. Each shown float holds the
 * campaign lock until it is removed.
 */
public class FloatUnitManager {

    private static final String TAG = "FltMngr";
    private final CampaignManager mCampaignManager;
    private final UiiManager mUiiManager;
    private final Map<String, View> mShownFloats = new HashMap<>();

    public FloatUnitManager(CampaignManager campaignManager, UiiManager uiiManager) {
        mCampaignManager = campaignManager;
        mUiiManager = uiiManager;
    }

    public void show(Activity activity, final String unitId) {
        Asset asset = mCampaignManager.getAsset(unitId);
        // Refuses when the campaign is not available, when the unit id is unknown, or when the
        // unit's type is not float. The refusal leaves only a debug log line.
        if (mCampaignManager.getActiveState() != CampaignManager.CampaignState.AVAILABLE || asset == null
                || !UnitData.TYPE_FLOAT.equals(asset.getUnitData().getType())) {
            Logger.d(TAG, "[ERROR] " + unitId + " is not a float unit of an available campaign");
            return;
        }
        // Showing a unit that is already on screen first drops the old view and its lock, so one
        // view and one lock remain.
        remove(unitId);
        ImageView floatView = new ImageView(activity);
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // view blank.
        floatView.setImageBitmap(BitmapFactory.decodeFile(asset.getLocalPath().getPath()));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignalsManager.getInstance().onSignal(RequestConstants.Signals.UNIT_CLICK,
                        new SignalData("unit_id", SignalValue.create(unitId)));
                mUiiManager.show(unitId);
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With wrap-content sizes in the content FrameLayout, the float sits at its default
        // top-start position.
        content.addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mShownFloats.put(unitId, floatView);
        // The lock is taken only after the view is added and recorded; remove() releases it.
        mCampaignManager.onLock();
    }

    /**
     * An unknown or already removed id does nothing, so onUnLock is never called more times than
     * onLock.
     */
    public void remove(String unitId) {
        View floatView = mShownFloats.remove(unitId);
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            mCampaignManager.onUnLock();
        }
    }

    public void removeAll() {
        // Loops over a copy of the keys because remove() changes the map during the loop.
        for (String unitId : new ArrayList<>(mShownFloats.keySet())) {
            remove(unitId);
        }
    }
}
