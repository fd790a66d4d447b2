/*
 * Builds the init POST to INIT_URL with the game id, SDK version, engine details and display
 * metrics as JSON fields, and forwards the server's string reply or error to the InitListener. The
 * unit list is added separately through addAdUnitList, which must be called before submit for the
 * units to appear in the body.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;

import org.json.JSONArray;

import java.util.List;

/**
 * Asks the ad server for a campaign for the game's ad units.
 */
public class InitRequest extends PostRequest {

    public InitRequest(final InitListener initListener) {
        super(RequestConstants.INIT_URL, new RequestHeaders(), new RequestParams(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        initListener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        initListener.onError(error);
                    }
                });
        SDKHelper sdkHelper = SDKHelper.getInstance();
        mParams.set("game_id", sdkHelper.getGameId());
        mParams.set("sdk_version", sdkHelper.getSDKVersion());
        // The engine fields are static and read at construction, so they need to be set
        // beforehand; a null value leaves its key out, because JSONObject.put removes a key given
        // null.
        mParams.set("engine", SDKHelper.gameEngine);
        mParams.set("engine_version", SDKHelper.engineVersion);
        mParams.set("width", DisplayHelper.getWidth());
        mParams.set("height", DisplayHelper.getHeight());
        mParams.set("density", DisplayHelper.getDensity());
    }

    public void addAdUnitList(List<String> adUnitList) {
        mParams.set("units", new JSONArray(adUnitList));
    }
}
