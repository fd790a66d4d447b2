/*
 * Wraps a JSONObject used as a request body. set stores a key and value; a pair JSONObject
 * rejects, such as a non-finite double, is logged and skipped instead of thrown.
 */
package com.greedygame.android.core.network;

import com.greedygame.android.commons.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a request.
 */
public class RequestParams {

    private static final String TAG = "ReqParams";
    private final JSONObject mParams = new JSONObject();

    public void set(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            Logger.d(TAG, "[ERROR] Cannot set " + key + ": " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
