/*
 * Parses the ad server's init response into a session id, campaign id, base id, one Asset per
 * unit, beacons and an optional partner config. It also answers questions about its units: lookup
 * by id, validity, creative URLs and counts by type. The id is read last, so any JSONException on
 * the way leaves it empty, and callers can treat an empty id as unreadable.
 */
package com.greedygame.android.core.campaign;

import com.greedygame.android.commons.utilities.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign as the ad server's init response describes it. A response that cannot be read
 * gives a campaign with an empty id.
 */
public class Campaign {

    private static final String TAG = "Cmpgn";

    private String mSessionId = "";
    private String mId = "";
    private String mBaseId = "";
    private List<Asset> mAssetsList = new ArrayList<>();
    private JSONArray mBeaconArray;
    private PartnerConfig mPartnerConfig;

    /**
     * Values parsed before a failure are kept. For example,
     * {"session_id":"s1","campaign":{"units":[5]}} gives session id "s1", no assets and an empty
     * id. If "campaign" is missing, the session id also stays "".
     */
    public Campaign(String json) {
        try {
            JSONObject response = new JSONObject(json);
            JSONObject campaign = response.getJSONObject("campaign");
            mSessionId = response.optString("session_id");
            mBaseId = campaign.optString("base_id");
            JSONArray units = campaign.optJSONArray("units");
            // The null check sits in the loop condition, so a missing "units" array leaves an
            // empty asset list.
            for (int i = 0; units != null && i < units.length(); i++) {
                mAssetsList.add(new Asset(new UnitData(units.getJSONObject(i))));
            }
            // Null when the campaign has no "beacons" array.
            mBeaconArray = campaign.optJSONArray("beacons");
            JSONObject partner = campaign.optJSONObject("partner");
            if (partner != null) {
                // getPartnerConfig stays null when the campaign has no "partner" object.
                mPartnerConfig = new PartnerConfig(partner);
            }
            mId = campaign.optString("id");
        } catch (JSONException e) {
            Logger.d(TAG, "[ERROR] Campaign not readable: " + e.getMessage());
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getId() {
        return mId;
    }

    public String getBaseId() {
        return mBaseId;
    }

    public List<Asset> getAssetsList() {
        return mAssetsList;
    }

    public void setAssetsList(List<Asset> assetsList) {
        mAssetsList = assetsList;
    }

    public JSONArray getBeaconArray() {
        return mBeaconArray;
    }

    public PartnerConfig getPartnerConfig() {
        return mPartnerConfig;
    }

    /**
     * Returns the first asset whose unit id matches, so with duplicate ids the earlier unit wins.
     * Returns null when nothing matches.
     */
    public Asset getAssetFor(String unitId) {
        for (Asset asset : mAssetsList) {
            if (asset.getUnitData().getId().equals(unitId)) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Also true for a campaign with no units.
     */
    public boolean areAllAssetsValid() {
        return getFailedAsset().isEmpty();
    }

    /**
     * The id of the first unit that is not valid, "" when all are.
     */
    public String getFailedAsset() {
        for (Asset asset : mAssetsList) {
            if (!asset.getUnitData().isValid()) {
                return asset.getUnitData().getId();
            }
        }
        return "";
    }

    public boolean allAssetsHaveCreativeUrl() {
        for (Asset asset : mAssetsList) {
            // The URL is null when the unit's "url" field is missing or malformed, as UnitData
            // parses it.
            if (asset.getUnitData().getCreativeUrl() == null) {
                return false;
            }
        }
        return true;
    }

    public int getFloatCount() {
        return count(UnitData.TYPE_FLOAT);
    }

    public int getNativeCount() {
        return count(UnitData.TYPE_NATIVE);
    }

    /**
     * Uses an exact, case-sensitive type match, so units of any other type are counted by neither
     * getFloatCount nor getNativeCount.
     */
    private int count(String type) {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (type.equals(asset.getUnitData().getType())) {
                count++;
            }
        }
        return count;
    }
}
