package com.greedygame.android.core.campaign;

import com.greedygame.android.core.network.RequestConstants.AdFillType;
import com.greedygame.android.core.network.RequestConstants.MediationPartner;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Who fills the campaign: the ad server itself (basic), or a partner through its SDK or S2S.
 */
public class PartnerConfig {

    private final MediationPartner mPartnerName;
    private final AdFillType mFillType;
    private final String mAdUnitId;
    private final JSONObject mAd;

    PartnerConfig(JSONObject partner) {
        mPartnerName = parse(MediationPartner.class, partner.optString("name"), MediationPartner.INVALID);
        mFillType = parse(AdFillType.class, partner.optString("fill_type"), AdFillType.INVALID);
        mAdUnitId = partner.optString("ad_unit_id");
        mAd = partner.optJSONObject("ad");
    }

    private static <T extends Enum<T>> T parse(Class<T> type, String name, T invalid) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return invalid;
        }
    }

    public MediationPartner getPartnerName() {
        return mPartnerName;
    }

    /**
     * INVALID when the partner config names no fill type, or one that is unknown.
     */
    public AdFillType getFillType() {
        return mFillType;
    }

    public boolean isMediationConfigValid() {
        return mPartnerName != MediationPartner.INVALID && mFillType != AdFillType.INVALID;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * The ad an S2S campaign carries, null when there is none.
     */
    public JSONObject getAd() {
        return mAd;
    }
}
