/*
 * Receives the init request's raw response string or its Volley error.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.VolleyError;

public interface InitListener {

    void onSuccess(String result);

    void onError(VolleyError error);
}
