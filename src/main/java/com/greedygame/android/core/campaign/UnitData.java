package com.greedygame.android.core.campaign;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A unit of a campaign as the ad server describes it.
 */
public class UnitData {

    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_NATIVE = "native";

    private final String mId;
    private final String mType;
    private final String mUiiUrl;
    private URL mCreativeUrl;

    UnitData(JSONObject unit) {
        mId = unit.optString("id");
        mType = unit.optString("type");
        mUiiUrl = unit.optString("uii");
        try {
            mCreativeUrl = new URL(unit.optString("url"));
        } catch (MalformedURLException e) {
            mCreativeUrl = null;
        }
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    /**
     * Null when the unit has no valid creative URL.
     */
    public URL getCreativeUrl() {
        return mCreativeUrl;
    }

    /**
     * The unit's engagement page, "" when it has none.
     */
    public String getUiiUrl() {
        return mUiiUrl;
    }

    boolean isValid() {
        return !mId.isEmpty() && (TYPE_FLOAT.equals(mType) || TYPE_NATIVE.equals(mType));
    }
}
