package com.greedygame.android.core.network.requests;

import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;

/**
 * Posts one signal to the ad server's signals URL for its path.
 */
public class SignalsRequest extends PostRequest {

    public SignalsRequest(RequestConstants.SignalPath path, RequestHeaders headers, RequestParams params) {
        super(RequestConstants.getSignalsUrl(path), headers, params, null, null);
    }
}
