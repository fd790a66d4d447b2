/*
 * Receives the active campaign's beacon URLs, or word that there are none.
 */
package com.greedygame.android.core.campaign;

import org.json.JSONArray;

public interface BeaconListener {

    void onBeaconAvailable(JSONArray beacons);

    void onBeaconNotAvailable();
}
