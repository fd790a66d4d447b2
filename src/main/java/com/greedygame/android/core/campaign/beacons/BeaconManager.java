package com.greedygame.android.core.campaign.beacons;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONArray;

/**
 * Fires the active campaign's beacon URLs.
 */
public class BeaconManager implements BeaconListener {

    private static final String TAG = "BcnMngr";

    @Override
    public void onBeaconAvailable(JSONArray beacons) {
        for (int i = 0; i < beacons.length(); i++) {
            String url = beacons.optString(i);
            Logger.d(TAG, "Firing beacon " + url);
            StringRequest request = new StringRequest(Request.Method.GET, url, null, null);
            request.setShouldCache(false);
            VolleyMan.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    public void onBeaconNotAvailable() {
        // Beacons are fired as they are given and not kept, so there is nothing to drop.
    }
}
